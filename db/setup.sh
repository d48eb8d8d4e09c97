#!/bin/sh
# Installs PostgreSQL from Debian's packages where missing, starts its cluster, and creates the role
# and the database of cms.properties where missing, loading the schema into a new database.
set -e
cd "$(dirname "$0")/.."
props=com/src/main/resources/cms.properties
user=$(sed -n 's/^user=//p' $props)
password=$(sed -n 's/^password=//p' $props)
db=$(sed -n 's|^url=.*/\([^?]*\).*|\1|p' $props)

if ! command -v pg_lsclusters >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
[ -n "$(pg_lsclusters -h)" ] || pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -n 1)" main
set -- $(pg_lsclusters -h | head -n 1)
[ "$4" = online ] || pg_ctlcluster "$1" "$2" start

sql() { su postgres -s /bin/sh -c "psql -tAc \"$1\""; }
[ "$(sql "select 1 from pg_roles where rolname='$user'")" = 1 ] || sql "create role $user login password '$password'"
if [ "$(sql "select 1 from pg_database where datname='$db'")" != 1 ]; then
	sql "create database $db owner $user"
	PGPASSWORD=$password psql -q -h localhost -U "$user" -d "$db" -v ON_ERROR_STOP=1 -f com/src/main/resources/schema.sql
fi
