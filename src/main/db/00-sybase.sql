-- Schema dba (Sybase's owner DBA: DBA.x and x both resolve there) and the Sybase SQL Anywhere
-- functions that the code's SQL calls.
create schema dba;
set search_path = dba;

create function getdate() returns timestamp language sql as 'select localtimestamp';

create function isnull(anyelement, anyelement) returns anyelement language sql as 'select coalesce($1, $2)';

create function newid() returns varchar language sql as 'select gen_random_uuid()::varchar';

-- dateformat(d, 'yyyy-mm-dd hh:nn:ss'): Sybase picture letters (mm month, nn minute)
create function dateformat(timestamp, varchar) returns varchar language sql as $$
  select to_char($1, replace(replace(replace(replace(replace(replace(lower($2),
    'yyyy', 'YYYY'), 'mm', 'MM'), 'dd', 'DD'), 'hh', 'HH24'), 'nn', 'MI'), 'ss', 'SS'))
$$;
