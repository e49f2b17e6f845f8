-- Departments, staff and warehouses (ta_*), with the administrator's staff row and default warehouse.
set search_path = dba;

create table ta_dptcod (
  c_dptcod varchar(30) primary key,
  c_dptnam varchar(60)
);

create table ta_stfcod (
  c_stfcod varchar(30) primary key,
  c_stfnam varchar(60),
  c_dptnum varchar(30)
);

create table ta_wahcod (
  c_wahnum varchar(30) primary key,
  c_wahnam varchar(60),
  c_loc varchar(100),
  c_dir varchar(60),
  c_tel varchar(40),
  c_viewman varchar(400)
);

insert into ta_dptcod (c_dptcod, c_dptnam) values ('01', '总经理室');
insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('S0001', '管理员', '01');
insert into ta_wahcod (c_wahnum, c_wahnam) values ('W01', '总仓');
