-- Minimal forms of tables that other parts define (mail users: staff; customers: code settings),
-- for the helpers of 70-helpers.sql (common.fax.GesCodEmlUpd). Loaded last: the owners' definitions win.
set search_path = dba;

create table if not exists ts_mailusr (
  c_mailadd varchar(100),
  c_mailnam varchar(100),
  c_usr varchar(30)
);

create table if not exists tba_gescod (
  c_gesnum varchar(30) primary key,
  c_gesnam varchar(100),
  c_eml varchar(100),
  c_gesothereml varchar(200)
);

create table if not exists tba_gesconman (
  c_gesnum varchar(30),
  c_connam varchar(60),
  c_eml varchar(100),
  c_othereml varchar(200)
);

create table if not exists tba_usrges (
  c_gesnum varchar(30),
  c_stfnum varchar(30),
  c_gesnam varchar(100),
  c_hismrk char(1)
);
