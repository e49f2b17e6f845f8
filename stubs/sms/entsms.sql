-- Stand-in for the SMS gateway's database, an outside system that common.sms.SMSBean reads and writes
-- (settings: c:/jb3-tom4/bin/entsms.properties): messages to send (em_tran), replies from mobiles
-- (em_mo_tran), the gateway's client accounts (smsnoconfigure), and the MySQL functions SMSBean's SQL calls.
-- Loaded by src/main/db/db.sh into its own database on the local PostgreSQL.
create function ifnull(anyelement, anyelement) returns anyelement language sql as 'select coalesce($1, $2)';

create function sysdate() returns timestamp language sql as 'select localtimestamp';

-- tran_pr numbers itself when inserted as null (auto_increment)
create table em_tran (
  tran_pr int primary key,
  tran_phone varchar(20),
  tran_callback varchar(20),
  tran_status char(1),
  tran_date timestamp,
  tran_msg varchar(255)
);
create sequence em_tran_pr;
create function em_tran_pr() returns trigger language plpgsql as
  $$ begin new.tran_pr := coalesce(new.tran_pr, nextval('em_tran_pr')); return new; end $$;
create trigger em_tran_pr before insert on em_tran for each row execute function em_tran_pr();

-- replies: tran_phone = gateway number + client short number + 4-digit user, tran_callback = the mobile;
-- tran_etc1 '1' once fetched
create table em_mo_tran (
  tran_pr serial primary key,
  tran_phone varchar(20),
  tran_callback varchar(20),
  tran_msg varchar(255),
  tran_date timestamp default localtimestamp,
  tran_etc1 varchar(20)
);

-- client accounts: usestatus U in use
create table smsnoconfigure (
  clientid varchar(30) primary key,
  pwd varchar(30),
  no varchar(10),
  usestatus char(1)
);

insert into smsnoconfigure (clientid, pwd, no, usestatus) values ('entsoft', 'entsoft', '01', 'U');
