#!/usr/bin/env bash
# Starts the app on this machine: the stand-in servers (stubs/server), then the app under
# Robolectric through the Launcher, which prints what the home screen shows and saves
# target/home-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
gson=$(find ~/.m2/repository/com/google/code/gson/gson/2.10.1 -name 'gson-2.10.1.jar' | head -1)
keystore=target/stub-server.p12
[ -f $keystore ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 365 -dname CN=localhost \
  -ext SAN=dns:localhost -storetype PKCS12 -keystore $keystore -storepass changeit -keypass changeit >/dev/null
# The app's host trusts the stand-in's certificate, as a device would with it installed: a copy of
# the JVM's trust store with that certificate added.
truststore=target/stub-truststore
if [ ! $truststore -nt $keystore ]; then
  java_home=$(java -XshowSettings:properties -version 2>&1 | awk '$1 == "java.home" {print $3}')
  cp "$java_home/lib/security/cacerts" $truststore
  chmod u+w $truststore
  keytool -exportcert -rfc -alias localhost -keystore $keystore -storepass changeit |
    keytool -importcert -noprompt -alias stub-server -keystore $truststore -storepass changeit >/dev/null
fi
java -cp "$gson" stubs/server/StubServer.java $keystore changeit &
server=$!
trap 'kill $server' EXIT
sleep 3
JAVA_TOOL_OPTIONS="-Djavax.net.ssl.trustStore=$PWD/$truststore -Djavax.net.ssl.trustStorePassword=changeit" \
  mvn -B -q surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
