-- Purchase orders (tbm_*): headers of the three bill types, goods lines, spot payments.
set search_path = dba;

-- 采购订单主表：c_billtype 'O' 标准采购(m0301)，'C'(m0501)，'S'(m0601)；供应商只记号码和名称
create table tbm_purord (
  c_purordnum varchar(30) primary key,
  c_splnum varchar(30),
  c_splnam varchar(100),
  c_dlvadd varchar(200),
  c_orddat timestamp,
  c_purmannam varchar(60),
  c_conart varchar(200),
  c_oprnam varchar(60),
  c_not varchar(500),
  c_billtype char(1),
  c_goodstype varchar(60),
  c_deptcode varchar(30),
  c_deptname varchar(100),
  c_dlvdate timestamp
);

-- 采购订单货物明细：c_salordnum、c_forrecdat 为导入的采购计划的销售订单号和需求日期；
-- c_basqty 基本单位数量，c_puramt = c_basqty * c_purpri（应付款按此合计）
create table tbm_purordgoo (
  c_purordnum varchar(30),
  c_salordnum varchar(30),
  c_goocod varchar(30),
  c_forrecdat timestamp,
  c_goonam varchar(100),
  c_goodes varchar(200),
  c_othunt varchar(20),
  c_othqty numeric(18,4),
  c_basqty numeric(18,4),
  c_basunt varchar(20),
  c_untrat varchar(20),
  c_purpri numeric(18,4),
  c_puramt numeric(18,2),
  c_clsnum varchar(30),
  c_dlvdat timestamp,
  c_refpurpri numeric(18,4),
  c_oprnam varchar(60),
  c_ordthncls varchar(60),
  c_not varchar(500),
  primary key (c_purordnum, c_salordnum, c_goocod, c_forrecdat)
);

-- 即期付款：c_paytim 为订单内的付款次序
create table tbm_purordfnd (
  c_purordnum varchar(30),
  c_paytim int,
  c_paydat timestamp,
  c_payamt numeric(18,2),
  c_oprnam varchar(60),
  c_not varchar(500),
  primary key (c_purordnum, c_paytim)
);
