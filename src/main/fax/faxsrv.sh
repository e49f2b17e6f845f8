#!/bin/bash
# Starts the fax stand-ins for the README's start (as root: ports 25, 80, 110), each unless it is running:
#  - the GFAX/MYFAX provider: its mail gateway (GreenMail standalone on 127.0.0.1, SMTP 25, POP3 110, with the
#    accounts of stubs/gfax.properties) and its query service (stubs/gfax, port 80);
#  - the fax web service (stubs/net/entsoft, at FAX_SERVER_ADD of c:/jb3-tom4/bin/xy.properties);
#  - the CoFax server on the folder target/cofax/ (option COFAXPATH; stubs/cofaxsrv).
# Logs and pids: target/faxsrv-*. Stop: kill $(cat target/faxsrv-*.pid)
set -e
cd "$(dirname "$0")/../../.."
version=1.6.15
jar=target/greenmail-standalone-$version.jar
[ -f $jar ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$version -DoutputDirectory=target
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:$(cat target/classpath.txt)
users=$(sed -n 's/^account\.\([^@]*\)@\([^=]*\)=\(.*\)/\1:\3@\2/p' stubs/gfax.properties | paste -sd,)
run() { # name, java arguments
  name=$1; shift
  if [ -f target/faxsrv-$name.pid ] && kill -0 "$(cat target/faxsrv-$name.pid)" 2>/dev/null; then echo "$name is running"; return; fi
  nohup java "$@" > target/faxsrv-$name.log 2>&1 &
  echo $! > target/faxsrv-$name.pid
  echo "$name started (log target/faxsrv-$name.log)"
}
run mail -Dgreenmail.setup.smtp -Dgreenmail.setup.pop3 -Dgreenmail.users.login=email \
  -Dgreenmail.users=$users -jar $jar
run query -cp "$cp" gfax.GfaxServer
run ws -cp "$cp" net.entsoft.EntFaxWebService
run cofax -cp "$cp" cofaxsrv.CofaxServer target/cofax
