-- Housekeeping threads: the options of the workflow, public-jobs, backup, stake-out and SMS threads,
-- stake-out mailboxes, pending retail price adjustments, and the users' SMS reply numbers.
set search_path = dba;

insert into ts_opt (c_id, c_name, c_curval, c_dft) values
  ('KEEPTIMEOFCLIENT', '客户保留时间（天，超过未联系转为公共客户，0不转）', null, '0'),
  ('DATBASAUTBAKITVTIM', '数据自动备份间隔（小时）', null, '24'),
  ('STAKEOUTRECTIMESET', '监控数据获取间隔（分钟）', null, '30'),
  ('SMSCLIENTID', '短信网关帐号', null, 'entsoft'),
  ('SMSPASSWORD', '短信网关口令', null, 'entsoft');

-- stake-out mailboxes: GetStakeOutInfoThread imports their mail for the user in charge (c_usr_id)
create table ts_stakeout (
  c_id serial primary key,
  c_mailadd varchar(100),        -- POP3 login
  c_mailpsw varchar(60),
  c_mailpopadd varchar(100),
  c_mailpopport varchar(10) default '110',
  c_usr_id varchar(30),
  c_lstrecdat timestamp          -- last import
);

-- retail price adjustments of goods: from c_effdat on, PublicThread (updGoocodPrice) writes c_newpri into the
-- goods' reference sales price; c_sta W pending, D done
create table ta_goopriadj (
  c_id serial primary key,
  c_goonum varchar(60),
  c_newpri numeric(18,4),
  c_effdat timestamp,
  c_sta char(1) default 'W',
  c_dondat timestamp
);

-- users' SMS reply numbers: the last 4 digits of the gateway number a reply is sent to (SMSBean UserID)
create table ts_usrsms (
  c_usr_id varchar(30) primary key,
  c_smsusrid varchar(4) unique
);

insert into ts_usrsms (c_usr_id, c_smsusrid) values ('admin', '0001');
