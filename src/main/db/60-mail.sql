-- Mail: company and personal mailboxes, mails received and to send, UIDs of mails not stored,
-- rejected senders, group (marketing) mails, messages to users, and the options of the mail threads.
set search_path = dba;

-- company mailboxes; the POP3/SMTP login is the mail address
create table ts_mailparam (
  c_mailadd varchar(100) primary key,
  c_mailpsw varchar(60),
  c_mailpopadd varchar(100),
  c_mailpopport varchar(10) default '110',
  c_mailpopsslflg char(1) default 'N',
  c_mailsmtpadd varchar(100),
  c_mailsmtpport varchar(10) default '25',
  c_usr_id varchar(30),          -- owner: gets the new-mail notice
  c_dealflag char(1),            -- night UID pass: 1 done, 0 failed or running
  c_lastdealtime timestamp
);

-- personal mailboxes of users; c_lwflg Y: an exception mailbox (received when ISALLOWUSEPERSONMAIL is 2)
create table ts_usrmail (
  c_mailadd varchar(100) primary key,
  c_usr_id varchar(30),
  c_mailpsw varchar(60),
  c_mailpopadd varchar(100),
  c_mailpopport varchar(10) default '110',
  c_mailpopsslflg char(1) default 'N',
  c_mailsmtpadd varchar(100),
  c_mailsmtpport varchar(10) default '25',
  c_lwflg char(1) default 'N'
);

-- mails: c_type R received (c_msg_id = POP3 UID, c_status 0 unread 1 read),
-- S to send (c_status 0 queued 3 sending 1 sent 2 failed, c_msg_id = Message-ID once sent)
create table ts_mail (
  c_id serial primary key,
  c_type char(1),
  c_mailadd varchar(100),        -- the mailbox that received it / sends it
  c_usr_id varchar(30),
  c_msg_id varchar(200),
  c_cacheflag char(1),           -- 1: UID no longer on the server, not kept in the UID cache
  c_from varchar(300),
  c_to text,
  c_cc text,
  c_bcc text,
  c_subject text,
  c_content text,
  c_size int,
  c_attach text,                 -- received: file names (;) under c_attpath; to send: file paths (;)
  c_attpath varchar(300),
  c_status char(1) default '0',
  c_err varchar(500),
  c_recdat timestamp default localtimestamp,
  c_snddat timestamp
);
create index ts_mail_uid on ts_mail (c_mailadd, c_msg_id);

-- UIDs of mails received but not stored (rejected sender)
create table ts_mailfailuid (
  c_mailadd varchar(100),
  c_uid varchar(200),
  c_from varchar(300),
  c_date timestamp default localtimestamp
);

-- Message-IDs of mails sent, per replication mailbox (REPLICATIONGMAILFLG)
create table ts_sendmailid (
  c_repmailadd varchar(100),
  c_msgid varchar(200)
);

-- senders whose mail is not stored
create table ts_rejectmailadd (
  c_mailadd varchar(200) primary key
);

-- messages to users (c_readflg N: unread)
create table ts_msg (
  c_id serial primary key,
  c_msgtyp varchar(10),
  c_sndtyp varchar(10),
  c_sender varchar(30),
  c_receiver varchar(30),
  c_content text,
  c_title varchar(200),
  c_snddat timestamp default localtimestamp,
  c_readflg char(1) default 'N'
);

-- group (marketing) mails: c_status 0 queued, 1 handed to the mail queue (ts_mail); one ts_mail per recipient
create table tba_grpmail (
  c_id serial primary key,
  c_mailadd varchar(100),        -- sending company mailbox
  c_usr_id varchar(30),
  c_subject text,
  c_content text,
  c_attach text,
  c_status char(1) default '0',
  c_crtdat timestamp default localtimestamp,
  c_snddat timestamp
);

create table tba_grpmailto (
  c_grpid int,
  c_to varchar(200)
);

insert into ts_opt (c_id, c_name, c_curval, c_dft) values
  ('MAILRECINTERVAL', '邮件接收间隔（秒）', null, '200'),
  ('MAILSENDINTERVAL', '邮件发送间隔（秒）', null, '200'),
  ('MSGIDCACHEINTERVALTIME', '邮箱UID缓存处理间隔（天）', '1', '1'), -- BlackCatThread reads c_curval
  ('ISALLOWUSEPERSONMAIL', '个人邮箱（1全部，2仅例外邮箱）', null, '1'),
  ('REPLICATIONGMAILFLG', '复制发送邮件', null, 'N'),
  ('REPLICATIONGMAILPARAM', '复制邮箱参数', null, ''),
  ('ONEDAYONCEDATE', '每天一次工作的日期', null, '');

-- the mailboxes of the local mail server that the README's start runs (GreenMail: SMTP 3025, POP3 3110)
insert into ts_mailparam (c_mailadd, c_mailpsw, c_mailpopadd, c_mailpopport, c_mailsmtpadd, c_mailsmtpport, c_usr_id) values
  ('entsoft@localhost', 'entsoft', 'localhost', '3110', 'localhost', '3025', 'admin');
insert into ts_usrmail (c_mailadd, c_usr_id, c_mailpsw, c_mailpopadd, c_mailpopport, c_mailsmtpadd, c_mailsmtpport) values
  ('admin@localhost', 'admin', 'admin', 'localhost', '3110', 'localhost', '3025');
