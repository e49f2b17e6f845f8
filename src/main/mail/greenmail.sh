#!/bin/bash
# Starts the local mail server for the README's start, unless one already listens: GreenMail standalone
# (com.icegreen:greenmail-standalone from Maven Central) on 127.0.0.1, SMTP port 3025 and POP3 port 3110,
# with the mailboxes of the seed (src/main/db/60-mail.sql; login = mail address).
# It keeps running in the background; stop it with: kill $(cat target/greenmail.pid)
set -e
cd "$(dirname "$0")/../../.."
version=1.6.15
jar=target/greenmail-standalone-$version.jar
listening() { (exec 3<>/dev/tcp/127.0.0.1/3110) 2>/dev/null; }
if listening; then echo "mail server already listening on 3110"; exit 0; fi
[ -f $jar ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$version -DoutputDirectory=target
nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.users.login=email \
  -Dgreenmail.users=entsoft:entsoft@localhost,admin:admin@localhost -jar $jar > target/greenmail.log 2>&1 &
echo $! > target/greenmail.pid
for i in $(seq 100); do listening && { echo "GreenMail started (SMTP 3025, POP3 3110)"; exit 0; }; sleep 0.2; done
echo "GreenMail did not start, see target/greenmail.log" >&2
exit 1
