-- Receivables and payables (d0301-d0353): the received and paid amounts recorded against the amounts due.
-- The amounts due are computed (FndMngSesBean): each advance receipt of a sales order (tbj_salordfnd, per c_rectim)
-- and each payment of a purchase order (tbm_purordfnd, per c_paytim), less what is recorded here for it.
set search_path = dba;

-- 应收款登记：c_shdrecfnd、c_shdrecdat 为登记时的应收金额和应收日期，c_nowrecfnd 为本次到款
create table tbd_shdrecfndenl (
  c_sernum serial primary key,
  c_ordnum varchar(30),
  c_rectim int,
  c_gesnum varchar(30),
  c_gesnam varchar(100),
  c_shdrecfnd numeric(18,2),
  c_shdrecdat timestamp,
  c_nowrecfnd numeric(18,2),
  c_ivcnum varchar(60),
  c_salpsn varchar(60),
  c_opr varchar(60),
  c_oprdat timestamp,
  c_not varchar(500)
);
create index tbd_shdrecfndenl_ord on tbd_shdrecfndenl (c_ordnum, c_rectim);

-- 应付款登记：c_shdpayfnd、c_shdpaydat 为登记时的应付金额和应付日期，c_nowpayfnd 为本次付款
create table tbd_shdpayfndenl (
  c_sernum serial primary key,
  c_purordnum varchar(30),
  c_paytim int,
  c_splnum varchar(30),
  c_splnam varchar(100),
  c_shdpayfnd numeric(18,2),
  c_shdpaydat timestamp,
  c_nowpayfnd numeric(18,2),
  c_ivcnum varchar(60),
  c_purmannam varchar(60),
  c_opr varchar(60),
  c_oprdat timestamp,
  c_not varchar(500)
);
create index tbd_shdpayfndenl_ord on tbd_shdpayfndenl (c_purordnum, c_paytim);
