-- The tables the delete checks of a0318 (warehouse) and a0309_decr_rgt (goods) read, with the columns
-- those checks use. Loaded last: where a warehouse, sales or planning file defines the table, that one stands.
set search_path = dba;

create table if not exists tbg_useiss (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_saliss (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_purrec (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_prdrec (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_iniinv (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_chkdif (c_wahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_movtrfiss (c_recwahnum varchar(30), c_isswahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_movtrrec (c_recwahnum varchar(30), c_isswahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_gooret (c_lenwahnum varchar(30), c_retwahnum varchar(30), c_goonum varchar(60));
create table if not exists tbg_goolen (c_goonum varchar(60));
