#!/usr/bin/env bash
# Mail stand-in: a local SMTP server for the password-reset and sign-up mails (fm.properties mail.host/mail.port),
# GreenMail standalone from Maven Central on 127.0.0.1:3025. Prints every received mail (the client lines "C: ...")
# and keeps it in memory: curl http://127.0.0.1:${MAIL_API_PORT:-3080}/api/user/<address>/messages/INBOX/
set -e
V=2.1.3
JAR="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$V/greenmail-standalone-$V.jar"
[ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$V -Dtransitive=false
java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled -Dgreenmail.verbose \
  -Dgreenmail.api.port="${MAIL_API_PORT:-3080}" -jar "$JAR" 2>&1 | grep --line-buffered -E "C: |Started smtp|API server"
