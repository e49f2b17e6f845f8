-- Departments, staff and warehouses (ta_*), with the administrator's staff row and default warehouse.
set search_path = dba;

-- departments: the tree code grows 4 characters a level under the root 0000 (30-staff.sql)
create table ta_dptcod (
  c_dptcod varchar(30) primary key,
  c_dptnam varchar(60),
  c_dptdir varchar(60),
  c_tel varchar(60),
  c_dptmrk char(1),
  c_mailadmin varchar(60),
  c_faxadmin varchar(60),
  c_cltmag varchar(60),
  c_faxnum varchar(60)
);

-- staff: c_dut, c_sex, c_nat, c_kng hold names of code lists 0033, 0025, 0026, 0027
create table ta_stfcod (
  c_stfcod varchar(30) primary key,
  c_stfnam varchar(60),
  c_dptnum varchar(30),
  c_idcard varchar(30),
  c_dut varchar(60),
  c_sex varchar(60),
  c_nat varchar(60),
  c_kng varchar(60),
  c_eml varchar(100),
  c_tel varchar(60),
  c_mbl varchar(60),
  c_add varchar(200),
  c_pstcod varchar(20),
  c_jondat date,
  c_birday date,
  c_mrk char(1),
  c_giveout char(1)
);

create table ta_wahcod (
  c_wahnum varchar(30) primary key,
  c_wahnam varchar(60),
  c_loc varchar(100),
  c_dir varchar(60),
  c_tel varchar(40),
  c_viewman varchar(400)
);

insert into ta_dptcod (c_dptcod, c_dptnam, c_dptmrk) values ('00000003', '总经理室', 'N');
insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('S0001', '管理员', '00000003');
insert into ta_wahcod (c_wahnum, c_wahnam) values ('W01', '总仓');
