#!/bin/bash
# Starts PostgreSQL if it is not running and loads the entsoft database from the SQL files
# beside this script (schema dba, Sybase compatibility functions, tables, seed).
# "db.sh fresh" drops the database first; without it an existing database is kept.
# Database, role and password are those of stubs/jboss.properties.
set -e
cd "$(dirname "$0")"
setting() { sed -n "s/^$1=//p" ../../../stubs/jboss.properties; }
db=$(setting db.name); role=$(setting db.user); pass=$(setting db.password); port=$(setting db.port)
cluster=$(pg_lsclusters -h | awk -v p="$port" '$3==p {print $1" "$2; exit}')
[ -n "$cluster" ] || { echo "no PostgreSQL cluster on port $port" >&2; exit 1; }
pg_lsclusters -h | awk -v p="$port" '$3==p' | grep -q online || pg_ctlcluster $cluster start
as_pg() { runuser -u postgres -- psql -p "$port" -v ON_ERROR_STOP=1 -q "$@"; }
if [ "$1" = fresh ]; then as_pg -c "drop database if exists $db with (force)"; fi
as_pg -c "do \$\$ begin if not exists (select from pg_roles where rolname='$role') then create role $role login password '$pass'; end if; end \$\$"
as_pg -c "alter role $role set search_path = dba, public"
if [ -z "$(as_pg -tAc "select 1 from pg_database where datname='$db'")" ]; then
  as_pg -c "create database $db owner $role encoding 'UTF8' template template0"
  for f in [0-9]*.sql; do
    PGPASSWORD=$pass psql -h localhost -p "$port" -U "$role" -d "$db" -v ON_ERROR_STOP=1 -q -f "$f"
  done
  echo "database $db loaded"
fi
# the SMS gateway's database (stand-in: stubs/sms), named in the settings file that common.sms.SMSBean loads
sms=$(sed -n 's|^entsms.url=.*/||p' "../../../c:/jb3-tom4/bin/entsms.properties")
if [ "$1" = fresh ]; then as_pg -c "drop database if exists $sms with (force)"; fi
if [ -z "$(as_pg -tAc "select 1 from pg_database where datname='$sms'")" ]; then
  as_pg -c "create database $sms owner $role encoding 'UTF8' template template0"
  PGPASSWORD=$pass psql -h localhost -p "$port" -U "$role" -d "$sms" -v ON_ERROR_STOP=1 -q -f ../../../stubs/sms/entsms.sql
  echo "database $sms loaded"
fi
