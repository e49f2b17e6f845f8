-- Code settings (codset, codsetf, entereppub.TrkPrtSes): contract articles, sales outlets and their warehouses,
-- customers, suppliers, goods classes, goods and their units, current stock, ticket print settings,
-- permission groups, the code lists and options these screens read.
set search_path = dba;

-- 合同条款
create table ta_conart (
  c_artcod varchar(30) primary key,
  c_artnam varchar(100),
  c_arttxt varchar(2000),
  c_not varchar(200)
);

-- 销售网点及其仓库
create table ta_salcod (
  c_salnum varchar(30) primary key,
  c_salnam varchar(100),
  c_reg varchar(30),
  c_add varchar(200),
  c_pos varchar(20),
  c_tratel varchar(40),
  c_conman varchar(60),
  c_condut varchar(60),
  c_contel varchar(40),
  c_conmbl varchar(40),
  c_eml varchar(100),
  c_ecopro varchar(60),
  c_bnkacc varchar(60),
  c_opnbnk varchar(100),
  c_taxnum varchar(60),
  c_hlpmrk varchar(60),
  c_oth varchar(400),
  c_uselbl varchar(10)
);

create table ta_salwah (
  c_salnum varchar(30),
  c_wahnum varchar(30),
  primary key (c_salnum, c_wahnum)
);

-- 客户（common.fax.AbstrFaxInterface 按位置读 36 列）；c_ex5 为其它传真号
create table tba_gescod (
  c_gesnum varchar(30) primary key,
  c_gesnam varchar(100),
  c_reg varchar(30),
  c_add varchar(200),
  c_pos varchar(20),
  c_tratel varchar(40),
  c_conman varchar(60),
  c_condut varchar(60),
  c_contel varchar(40),
  c_conmbl varchar(40),
  c_eml varchar(100),
  c_gesothereml varchar(400),
  c_ecopro varchar(60),
  c_bnkacc varchar(60),
  c_opnbnk varchar(100),
  c_taxnum varchar(60),
  c_hlpmrk varchar(60),
  c_oth varchar(400),
  c_uselbl varchar(10),
  c_credat timestamp default localtimestamp,
  c_ex1 varchar(200), c_ex2 varchar(200), c_ex3 varchar(200), c_ex4 varchar(200), c_ex5 varchar(400),
  c_ex6 varchar(200), c_ex7 varchar(200), c_ex8 varchar(200), c_ex9 varchar(200), c_ex10 varchar(200),
  c_ex11 varchar(200), c_ex12 varchar(200), c_ex13 varchar(200), c_ex14 varchar(200), c_ex15 varchar(200),
  c_ex16 varchar(200), c_ex17 varchar(200), c_ex18 varchar(200), c_ex19 varchar(200), c_ex20 varchar(200)
);

-- 客户联系人（按位置读 29 列）
create table tba_gesconman (
  c_gesnum varchar(30),
  c_connum int,
  c_connam varchar(60),
  c_sex varchar(10),
  c_dut varchar(60),
  c_tel varchar(40),
  c_mbl varchar(40),
  c_confax varchar(40),
  c_eml varchar(100),
  c_othereml varchar(400),
  c_birday date,
  c_add varchar(200),
  c_pos varchar(20),
  c_not varchar(400),
  c_ex1 varchar(200), c_ex2 varchar(200), c_ex3 varchar(200), c_ex4 varchar(200), c_ex5 varchar(200),
  c_ex6 varchar(200), c_ex7 varchar(200), c_ex8 varchar(200), c_ex9 varchar(200), c_ex10 varchar(200),
  c_ex11 varchar(200), c_ex12 varchar(200), c_ex13 varchar(200), c_ex14 varchar(200), c_ex15 varchar(200),
  primary key (c_gesnum, c_connum)
);

-- 人员负责的客户（c_hismrk='Y' 为当前负责）
create table tba_usrges (
  c_stfnum varchar(30),
  c_gesnum varchar(30),
  c_gesnam varchar(100),
  c_hismrk char(1) default 'Y',
  primary key (c_stfnum, c_gesnum)
);

-- 客户跟踪（传真、邮件归到客户）
create table tba_gestrk (
  c_gesnum varchar(30),
  c_trktyp char(1),
  c_trkid varchar(60),
  c_from varchar(100),
  c_trkdat timestamp default localtimestamp,
  c_subjct varchar(200),
  c_dtl varchar(2000),
  c_filename varchar(200),
  primary key (c_gesnum, c_trktyp, c_trkid)
);

-- 供应商（c_usrspl：负责人员，以","分隔）
create table tba_splcod (
  c_splnum varchar(30) primary key,
  c_splnam varchar(100),
  c_reg varchar(30),
  c_add varchar(200),
  c_pos varchar(20),
  c_tratel varchar(40),
  c_conman varchar(60),
  c_contel varchar(40),
  c_eml varchar(100),
  c_hlpmrk varchar(60),
  c_bnkacc varchar(60),
  c_opnbnk varchar(100),
  c_taxnum varchar(60),
  c_usrspl varchar(400),
  c_not varchar(400)
);

-- 商品类别（c_clslbl：类别标志）
create table ta_goocls (
  c_clsnum varchar(30) primary key,
  c_clsnam varchar(100),
  c_clsmotnum varchar(30),
  c_clslbl varchar(10)
);

-- 商品档案
create table ta_goocod (
  c_goonum varchar(60) primary key,
  c_clsnum varchar(30),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_basunt varchar(20),
  c_othunt varchar(20),
  c_hlpmrk varchar(60),
  c_goothncls varchar(60),
  c_lenrat numeric(18,4) default 0,
  c_refpurpri numeric(18,4) default 0,
  c_refsalpri numeric(18,4) default 0,
  c_drwnum varchar(60),
  c_perwgh numeric(18,4) default 0,
  c_pervol numeric(18,4) default 0,
  c_wllthn numeric(18,4) default 0,
  c_pubdifmin numeric(18,4) default 0,
  c_pubdifmax numeric(18,4) default 0,
  c_ratval numeric(18,4) default 0,
  c_qlyprt varchar(200),
  c_mrk varchar(10),
  c_creman varchar(60),
  c_credat timestamp default localtimestamp,
  c_updman varchar(60),
  c_upddat timestamp,
  c_ex1 varchar(200), c_ex2 varchar(200), c_ex3 varchar(200), c_ex4 varchar(200), c_ex5 varchar(200),
  c_ex6 varchar(200), c_ex7 varchar(200), c_ex8 varchar(200), c_ex9 varchar(200), c_ex10 varchar(200),
  c_ex11 varchar(200), c_ex12 varchar(200), c_ex13 varchar(200), c_ex14 varchar(200), c_ex15 varchar(200),
  c_ex16 varchar(200), c_ex17 varchar(200), c_ex18 varchar(200), c_ex19 varchar(200), c_ex20 varchar(200),
  c_ex21 varchar(200), c_ex22 varchar(200), c_ex23 varchar(200), c_ex24 varchar(200), c_ex25 varchar(200),
  c_ex26 varchar(200), c_ex27 varchar(200),
  c_sampleprice varchar(40),
  c_moq varchar(40),
  c_moqprice varchar(40),
  c_qty20 varchar(40),
  c_qty40 varchar(40),
  c_qty40h varchar(40),
  c_refsalpri3 varchar(40),
  c_splnum varchar(30),
  c_splgoonum varchar(60),
  c_largeqprice varchar(40),
  c_splmoq varchar(40),
  c_periods varchar(40),
  c_splnam varchar(100),
  c_packmode varchar(200),
  c_ex30 varchar(200), c_ex31 varchar(200), c_ex32 varchar(200), c_ex33 varchar(200), c_ex34 varchar(200),
  c_ex35 varchar(200), c_ex36 varchar(200), c_ex37 varchar(200), c_ex38 varchar(200), c_ex39 varchar(200),
  c_salpri1cursys varchar(40),
  c_salpri2cursys varchar(40),
  c_salpri3cursys varchar(40),
  c_brand varchar(100),
  c_estandard varchar(200),
  c_epackmode varchar(200),
  c_cisampleprice varchar(40),
  c_wahnum varchar(30),
  c_splgoonam varchar(200),
  c_splquotedate varchar(40)
);

-- 商品的单位：单位、小数位数、与基本单位的换算率
create table ta_goount (
  c_goonum varchar(60),
  c_unt varchar(20),
  c_declen int default 0,
  c_untrat numeric(18,6) default 1,
  primary key (c_goonum, c_unt)
);

-- 现有库存
create table tbg_nowinv (
  c_wahnum varchar(30),
  c_goonum varchar(60),
  c_goonam varchar(200),
  c_goodes varchar(400),
  c_clsnum varchar(30),
  c_basunt varchar(20),
  c_basqty numeric(18,4) default 0,
  c_invpri numeric(18,4) default 0,
  c_invamt numeric(18,4) default 0,
  c_invmax numeric(18,4) default 0,
  c_invmin numeric(18,4) default 0,
  c_gooloc varchar(60),
  c_trkthn varchar(200),
  primary key (c_wahnum, c_goonum)
);

-- 票据打印设置
create table ts_tktprtset (
  c_tktnum varchar(30) primary key,
  c_tktnam varchar(60),
  c_tktrow varchar(10),
  c_tktmod varchar(100),
  c_nstmrk varchar(10),
  c_rowcol varchar(10)
);

-- 权限组的下级：组成员为用户（U）或下级组（G）
create table ts_prmgrpdtl (
  c_prmgrpid varchar(30),
  c_dtltyp char(1),
  c_dtlid varchar(30),
  primary key (c_prmgrpid, c_dtltyp, c_dtlid)
);

insert into ts_tktprtset (c_tktnum, c_tktnam, c_tktrow, c_tktmod, c_nstmrk, c_rowcol) values
  ('01', '销售出库单', '10', 'g0314.xml', 'T', '8'),
  ('02', '领料单', '10', 'g0311.xml', 'F', '8');

insert into ts_opt (c_id, c_name, c_curval, c_dft) values ('LOOKOVERMODE', '商品查看方式（P缩略图 L列表）', null, 'P');

insert into ts_cds (c_id, c_name) values
  ('0022', '基本单位'), ('0031', '经济性质'), ('0035', '库存类型'), ('0074', '包装单位'), ('0075', '重量单位');
insert into ts_cdsdtl (c_cdsid, c_id, c_name, c_slfdefval, c_ord) values
  ('0022', '01', '个', '', 1), ('0022', '02', '件', '', 2), ('0022', '03', '千克', '', 3),
  ('0031', '01', '国有', '', 1), ('0031', '02', '私营', '', 2), ('0031', '03', '外资', '', 3),
  ('0035', '01', '普通', '0', 1), ('0035', '02', '批号跟踪', '1', 2),
  ('0074', '01', '纸箱', '', 1), ('0074', '02', '木箱', '', 2),
  ('0075', '01', '千克', '', 1), ('0075', '02', '吨', '', 2);
