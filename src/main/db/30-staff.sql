-- Staff, departments and regions (dradetia): the department tree, regions, the salary and workday records
-- a staff deletion checks, fax numbers and mailboxes given to users, and the code lists of the staff form.
set search_path = dba;

-- the department tree: root 0000, each level 4 more characters
insert into ta_dptcod (c_dptcod, c_dptnam, c_dptmrk) values ('0000', '本公司', 'N'), ('00000001', '销售部', 'N'), ('00000002', '采购部', 'N');

-- regions: c_reginnum is the inner tree code (4 characters a level) built from c_regmotnum; c_endlbl N = has sub-regions
create table ta_regcod (
  c_regnum varchar(30) primary key,
  c_regnam varchar(60),
  c_regmotnum varchar(30),
  c_reginnum varchar(60),
  c_endlbl char(1) default 'Y'
);

create table tbc_salary (
  c_stfcod varchar(30),
  c_salmon varchar(7),
  c_amt numeric(12,2),
  primary key (c_stfcod, c_salmon)
);

create table tbc_workday (
  c_stfcod varchar(30),
  c_wrkdat date,
  c_hours numeric(5,2),
  primary key (c_stfcod, c_wrkdat)
);

-- faxes from c_faxadd, mails from c_mailfrom go to user c_usr
create table ts_faxusr (
  c_usr varchar(30),
  c_faxadd varchar(60),
  primary key (c_usr, c_faxadd)
);

create table ts_mailusr (
  c_mailfrom varchar(100),
  c_gesmail varchar(100),
  c_usr varchar(30)
);

insert into ts_cds (c_id, c_name) values ('0025', '性别'), ('0026', '民族'), ('0027', '文化程度'), ('0033', '职务');
insert into ts_cdsdtl (c_cdsid, c_id, c_name, c_slfdefval, c_ord) values
  ('0025', '01', '男', '', 1), ('0025', '02', '女', '', 2),
  ('0026', '01', '汉族', '', 1), ('0026', '02', '回族', '', 2), ('0026', '03', '满族', '', 3),
  ('0027', '01', '高中', '', 1), ('0027', '02', '大专', '', 2), ('0027', '03', '本科', '', 3), ('0027', '04', '研究生', '', 4),
  ('0033', '01', '总经理', '', 1), ('0033', '02', '部门经理', '', 2), ('0033', '03', '职员', '', 3);
