-- Sales orders (tbj_*), material planning (tbn_*), the approval tasks of the workflow (ts_wrkflwtsk),
-- and the code lists and options of the sales screens.
set search_path = dba;

-- 销售订单主单
create table tbj_salord (
  c_ordnum varchar(30) primary key,
  c_gesnum varchar(30),
  c_ordamt numeric(18,2),
  c_dlvdat timestamp,
  c_dlvadd varchar(200),
  c_stlway varchar(60),
  c_gatsta varchar(60),
  c_sndsta varchar(60),
  c_orddat timestamp,
  c_salman varchar(30),      -- 销售员代码
  c_saltyp varchar(60),
  c_dlvtyp varchar(60),
  c_curtyp varchar(60),
  c_taxmrk char(1) default 'N',
  c_gesordnum varchar(60),
  c_conart varchar(200),
  c_oprnam varchar(60),
  c_not varchar(500),
  c_submrk char(1) default 'N',   -- 已提交审核
  c_subdat timestamp,
  c_audmrk char(1) default 'N',   -- 已审核（审批流程设置）
  c_ex1 varchar(200), c_ex2 varchar(200), c_ex3 varchar(200), c_ex4 varchar(200), c_ex5 varchar(200),
  c_ex6 varchar(200), c_ex7 varchar(200), c_ex8 varchar(200), c_ex9 varchar(200), c_ex10 varchar(200),
  c_ex11 varchar(200), c_ex12 varchar(200), c_ex13 varchar(200), c_ex14 varchar(200), c_ex15 varchar(200),
  c_ex16 varchar(200), c_ex17 varchar(200), c_ex18 varchar(200), c_ex19 varchar(200), c_ex20 varchar(200)
);

-- 销售订单货物明细；c_qty = c_othqty * c_untrat（基本单位数量），c_recqty 已入库、c_issqty 已出库
create table tbj_salordgoo (
  c_ordnum varchar(30),
  c_goocod varchar(30),
  c_dlvdat timestamp,
  c_goonam varchar(100),
  c_goodes varchar(200),
  c_othunt varchar(20),
  c_othqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat numeric(18,6),
  c_qty numeric(18,4),
  c_recqty numeric(18,4) default 0,
  c_issqty numeric(18,4) default 0,
  c_pri numeric(18,4),
  c_amt numeric(18,2),
  c_oprnam varchar(60),
  c_ordthncls varchar(60),
  c_not varchar(500),
  c_clsnum varchar(30),
  c_forrecdat timestamp,
  c_pkg varchar(100),
  c_len numeric(18,4),
  c_wid numeric(18,4),
  c_het numeric(18,4),
  c_vol numeric(18,4),
  c_mrktxt varchar(200),
  c_mrkpic varchar(200),
  c_ex1 varchar(200), c_ex2 varchar(200), c_ex3 varchar(200), c_ex4 varchar(200), c_ex5 varchar(200),
  c_ex6 varchar(200), c_ex7 varchar(200), c_ex8 varchar(200), c_ex9 varchar(200), c_ex10 varchar(200),
  c_ex11 varchar(200), c_ex12 varchar(200), c_ex13 varchar(200), c_ex14 varchar(200), c_ex15 varchar(200),
  c_ex16 varchar(200), c_ex17 varchar(200), c_ex18 varchar(200), c_ex19 varchar(200), c_ex20 varchar(200),
  primary key (c_ordnum, c_goocod, c_dlvdat)
);

-- 人工预收款：c_rectim 为订单内的收款次序
create table tbj_salordfnd (
  c_ordnum varchar(30),
  c_rectim int,
  c_recdat timestamp,
  c_amt numeric(18,2),
  c_oprnam varchar(60),
  c_not varchar(500),
  primary key (c_ordnum, c_rectim)
);

-- 物料清单：母件 c_motgoocod 每单位需子件 c_songoocod 的数量 c_qty
create table tbn_matdemmar (
  c_motgoocod varchar(30),
  c_songoocod varchar(30),
  c_qty numeric(18,6),
  primary key (c_motgoocod, c_songoocod)
);

-- 物料需求计划：c_purmrk 'N' 生产计划，'Y' 采购计划
create table tbn_matdempla (
  c_ordnum varchar(30),
  c_goocod varchar(30),
  c_forrecdat timestamp,
  c_purmrk char(1),
  c_qty numeric(18,4),
  c_goonam varchar(100),
  c_goodes varchar(200),
  c_basunt varchar(20),
  c_clsnum varchar(30),
  c_opr varchar(30),
  c_makdat timestamp,
  primary key (c_ordnum, c_goocod, c_forrecdat)
);

-- 工作流任务：c_sta 'W' 等待分派，'A' 已分派给处理人 c_hdlusr，'D' 已完成
create table ts_wrkflwtsk (
  c_tskid serial primary key,
  c_modid varchar(10),
  c_act varchar(20),
  c_bnsnum varchar(60),
  c_subusr varchar(30),
  c_subusrnam varchar(60),
  c_subip varchar(40),
  c_sta char(1) default 'W',
  c_hdlusr varchar(30),
  c_not varchar(500),
  c_stp int default 0,
  c_subdat timestamp,
  c_asgdat timestamp,
  c_enddat timestamp
);
create index ts_wrkflwtsk_sta on ts_wrkflwtsk (c_sta, c_modid);

insert into ts_opt (c_id, c_name, c_curval, c_dft) values
  ('USEDINCHI', '销售订单按定尺录入（不录单价）', null, 'N');

insert into ts_cds (c_id, c_name) values
  ('0028', '结算方式'), ('0029', '收款情况'), ('0032', '发款情况'),
  ('0041', '销售类型'), ('0042', '币种'), ('0043', '交货方式');

insert into ts_cdsdtl (c_cdsid, c_id, c_name, c_slfdefval, c_ord) values
  ('0028', '01', '现金', '', 1), ('0028', '02', '支票', '', 2), ('0028', '03', '电汇', '', 3), ('0028', '04', '承兑汇票', '', 4),
  ('0029', '01', '未收款', '', 1), ('0029', '02', '部分收款', '', 2), ('0029', '03', '已收款', '', 3),
  ('0032', '01', '未发货', '', 1), ('0032', '02', '部分发货', '', 2), ('0032', '03', '已发货', '', 3),
  ('0041', '01', '内销', '', 1), ('0041', '02', '外销', '', 2),
  ('0042', '01', '人民币', '', 1), ('0042', '02', '美元', '', 2), ('0042', '03', '欧元', '', 3),
  ('0043', '01', '送货', '', 1), ('0043', '02', '自提', '', 2), ('0043', '03', '代运', '', 3);
