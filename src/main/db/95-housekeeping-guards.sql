-- The customer and goods tables that the public jobs (PublicThread, GesManSes.clientToPublic,
-- RegulatePriceSesLocal.updGoocodPrice) read, with the columns they use. Loaded last: where the code
-- settings file defines the table, that one stands.
set search_path = dba;

create table if not exists tba_gescod (c_gesnum varchar(30) primary key, c_gesnam varchar(100), c_credat timestamp default localtimestamp);
create table if not exists tba_gesconman (c_gesnum varchar(30), c_connum int, c_connam varchar(60), c_birday date);
create table if not exists tba_usrges (c_stfnum varchar(30), c_gesnum varchar(30), c_gesnam varchar(100), c_hismrk char(1) default 'Y');
create table if not exists tba_gestrk (c_gesnum varchar(30), c_trktyp char(1), c_trkid varchar(60), c_trkdat timestamp default localtimestamp);
create table if not exists ta_goocod (c_goonum varchar(60) primary key, c_goonam varchar(200), c_refsalpri numeric(18,4) default 0);
