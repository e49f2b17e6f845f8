-- Fax (faxlib, cofax, common.fax): received and sent faxes, the fax in the customer's contact track,
-- and the options of the fax threads and of the fax provider.
set search_path = dba;

-- faxes. c_folder 接收传真: received, c_from the sender's number, c_msg_id the provider's mail UID;
-- 发送传真: to send, c_from the number to send to, c_sendstatus 0 waiting 1 sending 2 failed 3 sent (c_not: why),
-- c_msg_id the provider's id of the fax, c_msgflg 0 the user is to be told the result, 1 told.
-- c_readflg 2 new (user not told yet), 1 unread, 0 read; c_strangeflg 1 unknown sender, 2 no user of the
-- number (given to Admin), 3 a customer's; c_delflg 1 deleted (the row stays: its UID is not received again)
create table ts_fax (
  c_id serial primary key,
  c_user varchar(30),
  c_faxadd varchar(100),         -- the local fax number / account
  c_folder varchar(20),
  c_from varchar(60),
  c_sndnam varchar(60),
  c_title varchar(200),
  c_content text,
  c_filename varchar(300),       -- file under <entsoftpath>Entsoft/EnterDOC/EnterFax/
  c_filesize varchar(20),
  c_pages varchar(10),
  c_senddate timestamp,          -- received / to be sent
  c_rcvnam varchar(60),
  c_company varchar(100),
  c_tel varchar(40),
  c_sendstatus char(1),
  c_not varchar(500),
  c_strangeflg char(1),
  c_readflg char(1),
  c_msg_id varchar(200),
  c_msgflg char(1),
  c_delflg char(1) default '0'
);

-- FAXCOMP: A GFAX, M MYFAX (internet fax: account FaxUser/FaxPwd at the provider, stubs/gfax.properties), C CoFax
insert into ts_opt (c_id, c_name, c_curval, c_dft) values
  ('FAXCOMP', '传真系统（A GFAX，M MYFAX，C CoFax）', null, 'A'),
  ('FaxUser', '传真帐号', null, '075588886666'),
  ('FaxPwd', '传真帐号密码', null, 'faxpwd'),
  ('FAXAUTORECEIVETIMEFLG', '传真接收间隔（秒）', null, '180'),
  ('COFAXPATH', 'CoFax传真服务器共享目录', null, 'target/cofax/');
