-- System tables (ts_*): options, users and permissions, code lists, URL signatures, users online.
set search_path = dba;

create table ts_opt (
  c_id varchar(60) primary key,
  c_name varchar(100),
  c_curval varchar(200),
  c_dft varchar(200)
);

create table ts_optusrset (
  c_usr_id varchar(30),
  c_opt_id varchar(60),
  c_optset varchar(200),
  primary key (c_usr_id, c_opt_id)
);

create table ts_usr (
  c_id varchar(30) primary key,
  c_name varchar(60),
  c_pwd varchar(64),
  c_stfnum varchar(30),
  c_wahnum varchar(30)
);

create table ts_mod (
  c_id varchar(10) primary key,
  c_name varchar(60)
);

create table ts_usrprm (
  c_usr_id varchar(30),
  c_mod_id varchar(10),
  primary key (c_usr_id, c_mod_id)
);

create table ts_usronl (
  c_usrnum varchar(30) primary key,
  c_sessionid varchar(100),
  c_rfhdat timestamp,
  c_onllbl char(1),
  c_pdaonline char(1),
  c_pdadate timestamp
);

create table ts_cds (
  c_id varchar(10) primary key,
  c_name varchar(60)
);

create table ts_cdsdtl (
  c_cdsid varchar(10),
  c_id varchar(10),
  c_name varchar(100),
  c_slfdefval varchar(100),
  c_ord int,
  primary key (c_cdsid, c_id)
);

create table ts_authentication (
  c_urlkey varchar(200) primary key,
  c_parameter varchar(64)
);

insert into ts_opt (c_id, c_name, c_curval, c_dft) values
  ('SYSTEMLIGHT', '系统指示灯', null, 'G'),
  ('FAXSOFTFLG', '启用传真接收', null, 'N'),
  ('StakeOutSoftUserFlag', '启用监控数据获取', null, 'N'),
  ('SETPDAAUTOCHECKOUT', 'PDA自动登出时间（分钟）', null, '20'),
  ('REATIMCTRITVTIM', '流程实时控制间隔（秒）', null, '30'),
  ('ROWPERPAG', '每页行数', null, '10'),
  ('ROWPERDEFAULTPAG', '缺省每页行数', null, '10'),
  ('LANGUAGEFLG', '语言', null, 'C');

insert into ts_authentication (c_urlkey, c_parameter) values ('entersoft-sid', '');

insert into ts_mod (c_id, c_name) values
  ('A0301', '部门设置'), ('A0303', '人员设置'), ('A0305', '地区设置'), ('A0309', '商品设置'),
  ('A0314', '代码设置'), ('A0316', '合同条款'), ('A0318', '仓库设置'), ('A0420', '销售网点'),
  ('D0301', '应收款登记'), ('D0302', '应收款修改'), ('D0303', '应收款查询'),
  ('D0351', '应付款登记'), ('D0352', '应付款修改'), ('D0353', '应付款查询'),
  ('G0304', '产成品入库'), ('G0311', '领料出库'), ('G0314', '销售出库'), ('G0321', '调拨入库'),
  ('G0324', '调拨出库'), ('G0331', '借出'), ('G0334', '借出归还'), ('G0391', '期初库存'),
  ('G0393', '价格调整'), ('G0394', '盘点差异'),
  ('J0303', '销售订单'), ('J0304', '销售订单审批'), ('M0301', '采购订单'), ('M0501', '委外订单'),
  ('M0601', '采购订单(S)'), ('N0303', '物料需求计划');

-- the administrator (password admin) with every module
insert into ts_usr (c_id, c_name, c_pwd, c_stfnum, c_wahnum) values ('admin', '系统管理员', md5('admin'), 'S0001', 'W01');
insert into ts_usrprm (c_usr_id, c_mod_id) select 'admin', c_id from ts_mod;
