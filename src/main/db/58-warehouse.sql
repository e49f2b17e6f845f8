-- Warehouse documents (recissinv): opening inventory, stock-take differences, production and purchase receipts,
-- requisition and sales issues, transfers out and in, lending and returns; each row one goods line.
-- The current stock they change is tbg_nowinv (40-codeset.sql).
set search_path = dba;

-- 库存初始化：c_qty为所选单位数量，c_basqty = c_qty * c_untrat
create table tbg_iniinv (
  c_wahnum varchar(30),
  c_goonum varchar(60),
  c_wahnam varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_clsnum varchar(30),
  c_basunt varchar(20),
  c_qty numeric(18,4) default 0,
  c_untrat varchar(20),
  c_basqty numeric(18,4) default 0,
  c_invpri numeric(18,4) default 0,
  c_invamt numeric(18,4) default 0,
  c_invmax numeric(18,4) default 0,
  c_invmin numeric(18,4) default 0,
  c_trkthn varchar(200),
  c_invmrk char(1),
  c_gooloc varchar(60),
  c_opr varchar(60),
  c_makdat timestamp default localtimestamp,
  primary key (c_wahnum, c_goonum)
);

-- 盘点差异清单
create table tbg_chkdif (
  c_chknum varchar(30),
  c_goonum varchar(60),
  c_wahnum varchar(30),
  c_wahnam varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_othunt varchar(20),
  c_othqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat varchar(20),
  c_invpri numeric(18,4),
  c_invamt numeric(18,4),
  c_chkdat date,
  c_trkthn varchar(200),
  c_clsnum varchar(30),
  c_gooloc varchar(60),
  c_difmrk varchar(10),
  c_apppsn varchar(60),
  c_wahpsn varchar(60),
  c_opr varchar(60),
  c_not varchar(400),
  primary key (c_chknum, c_goonum)
);

-- 产成品入库（引用销售订单c_salnum）；c_sernum为单内行号
create table tbg_prdrec (
  c_recnum varchar(30),
  c_sernum int,
  c_wahnum varchar(30),
  c_wahnam varchar(60),
  c_recdat date,
  c_recdptnum varchar(30),
  c_recdptnam varchar(60),
  c_bnspsn varchar(60),
  c_chkpsn varchar(60),
  c_wahpsn varchar(60),
  c_opr varchar(60),
  c_recmrk varchar(400),
  c_goonum varchar(60),
  c_salnum varchar(30),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_standard varchar(200),
  c_clsnum varchar(30),
  c_basunt varchar(20),
  c_recqty numeric(18,4),
  c_recpri numeric(18,4),
  c_recamt numeric(18,4),
  c_not varchar(400),
  primary key (c_recnum, c_sernum)
);

-- 采购入库（本程序中无录入画面，仓库、货物删除前检查）
create table tbg_purrec (
  c_recnum varchar(30),
  c_sernum int,
  c_wahnum varchar(30),
  c_recdat date,
  c_purordnum varchar(30),
  c_goonum varchar(60),
  c_goonam varchar(200),
  c_basunt varchar(20),
  c_recqty numeric(18,4),
  c_recpri numeric(18,4),
  c_recamt numeric(18,4),
  primary key (c_recnum, c_sernum)
);

-- 领用出库；c_sta为页面的状态
create table tbg_useiss (
  c_issnum varchar(30),
  c_sernum int,
  c_wahnum varchar(30),
  c_wahnam varchar(60),
  c_usedirnum varchar(30),
  c_usedirnam varchar(60),
  c_makdat date,
  c_issdat date,
  c_gisnum varchar(30),
  c_usedptnum varchar(30),
  c_usedptnam varchar(60),
  c_apppsn varchar(60),
  c_usepsn varchar(60),
  c_wahpsn varchar(60),
  c_opr varchar(60),
  c_issmrk varchar(400),
  c_splnum varchar(30),
  c_splnam varchar(100),
  c_salordnum varchar(30),
  c_billtype varchar(10),
  c_sta varchar(10),
  c_goonum varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_reaqty numeric(18,4),
  c_basunt varchar(20),
  c_isspri numeric(18,4),
  c_issamt numeric(18,4),
  c_purnum varchar(30),
  c_prosub varchar(200),
  c_clsnum varchar(30),
  c_not varchar(400),
  c_othunt varchar(20),
  c_othqty varchar(20),
  primary key (c_issnum, c_sernum)
);

-- 销售出库（按销售订单行c_salordnum、c_goonum、c_dlvdat）；c_basqty = c_reaqty * c_untrat；
-- 选项AUDANDCFMFORSALISS为Y时出库单待审核、确认（c_audmrk、c_cfmmrk为N）
create table tbg_saliss (
  c_issnum varchar(30),
  c_sernum int,
  c_wahnum varchar(30),
  c_wahnam varchar(60),
  c_makdat date,
  c_issdat date,
  c_ivcnum varchar(30),
  c_gesnum varchar(30),
  c_gesnam varchar(100),
  c_apppsn varchar(60),
  c_bnspsn varchar(60),
  c_wahpsn varchar(60),
  c_opr varchar(60),
  c_issmrk varchar(400),
  c_goonum varchar(60),
  c_dlvdat timestamp,
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_othunt varchar(20),
  c_reaqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat varchar(20),
  c_basqty numeric(18,4),
  c_isspri numeric(18,4),
  c_issamt numeric(18,4),
  c_salordnum varchar(30),
  c_prosub varchar(200),
  c_clsnum varchar(30),
  c_not varchar(400),
  c_audmrk char(1) default 'Y',
  c_cfmmrk char(1) default 'Y',
  primary key (c_issnum, c_sernum)
);

-- 移库调出：c_issqty 调出基本数量，c_recqty 已调入基本数量
create table tbg_movtrfiss (
  c_movnum varchar(30),
  c_goonum varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_othunt varchar(20),
  c_othqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat varchar(20),
  c_issqty numeric(18,4) default 0,
  c_recqty numeric(18,4) default 0,
  c_trkthn varchar(200),
  c_movpri numeric(18,4),
  c_movamt numeric(18,4),
  c_issdat timestamp,
  c_recwahnum varchar(30),
  c_recwahnam varchar(60),
  c_isswahnum varchar(30),
  c_isswahnam varchar(60),
  c_clsnum varchar(30),
  c_apppsn varchar(60),
  c_udtpsn varchar(60),
  c_wahpsn varchar(60),
  c_opr varchar(60),
  c_not varchar(400),
  primary key (c_movnum, c_goonum)
);

-- 移库调入：每次调入一行，c_recqty = c_othqty * c_untrat
create table tbg_movtrrec (
  c_sernum serial primary key,
  c_movnum varchar(30),
  c_goonum varchar(60),
  c_recwahnum varchar(30),
  c_isswahnum varchar(30),
  c_othunt varchar(20),
  c_othqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat varchar(20),
  c_recqty numeric(18,4),
  c_trkthn varchar(200),
  c_movpri numeric(18,4),
  c_movamt numeric(18,4),
  c_recdat timestamp,
  c_opr varchar(60),
  c_not varchar(400)
);

-- 零货领用（租借）：c_retqty 已归还数量
create table tbg_goolen (
  c_sernum serial primary key,
  c_wahnum varchar(30),
  c_wahnam varchar(60),
  c_clsnum varchar(30),
  c_goonum varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_basunt varchar(20),
  c_lenpri numeric(18,4),
  c_lenamt numeric(18,4),
  c_lenqty numeric(18,4),
  c_retqty numeric(18,4) default 0,
  c_trkthn varchar(200),
  c_lenrat numeric(18,6),
  c_usedirnum varchar(30),
  c_usedirnam varchar(60),
  c_lendptnum varchar(30),
  c_lendptnam varchar(60),
  c_lendat timestamp,
  c_apppsn varchar(60),
  c_wahpsn varchar(60),
  c_lenpsn varchar(60),
  c_opr varchar(60)
);

-- 租借归还：c_sernum为领用行，归还到仓库c_retwahnum
create table tbg_gooret (
  c_retsernum serial primary key,
  c_sernum int,
  c_lenwahnum varchar(30),
  c_retwahnum varchar(30),
  c_retwahnam varchar(60),
  c_goonum varchar(60),
  c_lenpsn varchar(60),
  c_retdat timestamp,
  c_retqty numeric(18,4),
  c_trkthn varchar(200),
  c_rettyp varchar(30),
  c_wahpsn varchar(60),
  c_opr varchar(60)
);

insert into ts_opt (c_id, c_name, c_curval, c_dft) values ('AUDANDCFMFORSALISS', '销售出库需审核、确认', null, 'N');

insert into ts_cds (c_id, c_name) values ('0037', '归还类型');
insert into ts_cdsdtl (c_cdsid, c_id, c_name, c_slfdefval, c_ord) values
  ('0037', '01', '完好归还', '', 1), ('0037', '02', '损坏归还', '', 2);
