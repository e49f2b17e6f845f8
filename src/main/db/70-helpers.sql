-- Helpers called by pages and other programs: piece-rate flow cards, coding rules (bill numbers),
-- applications and tenants, history databases, module and column properties, user warehouses.
set search_path = dba;

-- 计件工资单证（FlowCardBean按位置读取：表头16列、明细8列、工序定义4列）
create sequence tbg_workloadnoteh_seq;

create table tbg_workloadnoteh (
  c_listnum varchar(10) primary key default lpad(nextval('tbg_workloadnoteh_seq')::text, 10, '0'),
  c_machtype varchar(30),
  c_ordernum varchar(30),
  c_loaddate date,
  c_flowcardnum varchar(30),
  c_bagnum varchar(30),
  c_goonam varchar(100),
  c_color varchar(30),
  c_standard varchar(60),
  c_not varchar(200),
  c_crtdat timestamp default localtimestamp,
  c_ex1 varchar(60),
  c_ex2 varchar(60),
  c_ex3 varchar(60),
  c_ex4 varchar(60),
  c_ex5 varchar(60)
);

create table tbg_workloadnoted (
  c_listnum varchar(10),
  c_worknum varchar(30),
  c_workname varchar(60),
  c_opername varchar(60),
  c_qty numeric(14,2),
  c_price numeric(14,4),
  c_amt numeric(14,2),
  c_not varchar(200),
  primary key (c_listnum, c_worknum)
);

create table tba_workdefine (
  c_machtype varchar(30),
  c_worknum varchar(30),
  c_workname varchar(60),
  c_price numeric(14,4),
  primary key (c_machtype, c_worknum)
);

-- 编码规则：生成方式（A自动 H手工 Z无）、规则（D按日期 I连续）、最大日期与最大编号、长度、前缀、年份位数
create table ts_codingrule (
  c_type varchar(30) primary key,
  c_name varchar(60),
  c_genmode char(1),
  c_rule char(1),
  c_maxdate timestamp,
  c_maxnum varchar(30),
  c_length int,
  c_remark varchar(200),
  c_prefix varchar(10),
  c_yearlength int
);

insert into ts_codingrule (c_type, c_name, c_genmode, c_rule, c_maxnum, c_length) values ('MailId', '邮件编号', 'A', 'I', '0', 0);

create function entsp_tscodingrule_findbytype(varchar) returns setof ts_codingrule language sql as
  'select * from ts_codingrule where c_type = $1';

create function entsp_tscodingrule_update(varchar, timestamp, varchar) returns void language sql as
  'update ts_codingrule set c_maxdate = $2, c_maxnum = $3 where c_type = $1';

-- 邮件地址对应的用户（ts_mailusr，人员设置）
create function entsp_tsmailusr_findusridbymail(varchar) returns setof varchar language sql as
  'select c_usr from ts_mailusr where c_mailfrom = $1';

create function entsp_tsmailusr_addbymail(varchar, varchar, varchar) returns void language sql as
  'insert into ts_mailusr (c_mailfrom, c_gesmail, c_usr) values ($1, $2, $3)';

create function entsp_tsusr_findusridbystfid(varchar) returns table (c_id varchar) language sql as
  'select c_id from ts_usr where c_stfnum = $1';

-- 应用中心的应用、ECP帐号、租户
create table ts_app (
  c_appid varchar(60) primary key,
  c_appnam varchar(100),
  c_key varchar(100),
  c_appwebadd varchar(200)
);

create table ts_usrecp (
  c_ecpid varchar(60) primary key,
  c_id varchar(30),
  c_idmd5 varchar(64)
);

create table ts_asp (
  c_id varchar(30) primary key,
  c_aspcod varchar(30) unique,
  c_aspnam varchar(100),
  c_connectionpool varchar(30),
  c_entsoftpath varchar(200),
  c_enterdocpath varchar(200),
  c_usestalbl char(1),
  c_createdbflg char(1)
);

-- 历史数据库及其中改名的表
create table ts_historydb (
  c_id varchar(30) primary key,
  c_name varchar(60),
  c_hisconpool varchar(60),
  c_date timestamp,
  c_valid char(1) default 'Y'
);

create table ts_historytable (
  c_id varchar(30),
  c_table varchar(60),
  c_rename varchar(60),
  primary key (c_id, c_table)
);

-- 模块定制值（本单位启用的模块）与模块的列属性（ModSes）
create table ts_modcst (
  c_modnum varchar(10) primary key,
  c_modnam varchar(60),
  c_cstval varchar(200)
);

create table ts_modcolprp (
  c_modnum varchar(10),
  c_colnum varchar(30),
  c_colnam varchar(60),
  c_shwflg int default 1,
  c_ord int,
  primary key (c_modnum, c_colnum)
);

-- 用户可确认出入库的仓库（UsrPrmSesEJB.getInvCfmPrm）
create table ts_usrwah (
  c_usr_id varchar(30),
  c_wahnum varchar(30),
  primary key (c_usr_id, c_wahnum)
);

insert into ts_usrwah (c_usr_id, c_wahnum) values ('admin', 'W01');

insert into ts_opt (c_id, c_name, c_curval, c_dft) values ('CHINAEXCELVERSION', 'ChinaExcel版本', null, '0');
