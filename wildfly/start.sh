#!/bin/bash
# The start: builds the WAR, unpacks WildFly 39.0.1.Final under target/, applies
# wildfly/configure.cli and the naming bindings to a pristine standalone-full.xml, creates the H2
# database from the schema SQL, deploys, starts the server on 127.0.0.1 and waits until the
# deployment is up. --no-build deploys the WAR already in target/. Stop it with wildfly/stop.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
WF_VERSION=39.0.1.Final
WF=$ROOT/target/wildfly-$WF_VERSION
APP=wcr-ear
RUN=$ROOT/target/wcr                       # the server's working directory
SCHEMA=$ROOT/src/main/resources/schema/webcenter.sql
CLI="$WF/bin/jboss-cli.sh"

[ "${1:-}" = --no-build ] || mvn -B -q -DskipTests package
WAR=$(ls target/*.war | grep -v -- -proxy.war | head -1)
PROXY_WAR=$(ls target/*-proxy.war 2>/dev/null || true)   # ProxyV3 maps /*: a context of its own

if [ ! -x "$WF/bin/standalone.sh" ]; then
  mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.wildfly:wildfly-dist:$WF_VERSION:zip -DoutputDirectory="$ROOT/target"
  chmod +x "$WF"/bin/*.sh
  cp "$WF/standalone/configuration/standalone-full.xml" "$WF/standalone/configuration/standalone-full.xml.orig"
fi
if "$CLI" -c --controller=127.0.0.1:9990 --command=':read-attribute(name=server-state)' >/dev/null 2>&1; then
  echo "WildFly is already running; stop it first with wildfly/stop.sh" >&2; exit 1
fi

# a fresh server: pristine configuration, no data, no deployments
cp "$WF/standalone/configuration/standalone-full.xml.orig" "$WF/standalone/configuration/standalone-full.xml"
rm -rf "$WF"/standalone/{data,tmp,log} "$WF"/standalone/deployments/*.{war,ear,deployed,failed,isdeploying,pending,undeployed}
"$CLI" --file=wildfly/configure.cli >/dev/null
# the secret key ElytronEncryptedValue encrypts settings with (the archive database password):
# alias webcenter-expression-key in secret-key-store.cs of the configuration folder, made anew
rm -f "$WF/standalone/configuration/secret-key-store.cs"
"$WF/bin/elytron-tool.sh" credential-store --create --type PropertiesCredentialStore \
  --location "$WF/standalone/configuration/secret-key-store.cs" --generate-secret-key webcenter-expression-key >/dev/null 2>&1
CP="target/classes:${WAR%.war}/WEB-INF/lib/*:$(find "$WF/modules/system/layers/base/jakarta" -name '*.jar' | tr '\n' ':')"
java -cp "$CP" wildfly/Bindings.java $APP target/classes > target/wildfly-bindings.cli
"$CLI" --file=<(echo 'embed-server --server-config=standalone-full.xml --std-out=discard'; cat target/wildfly-bindings.cli) >/dev/null

# the database: the schema SQL run into a new H2 file with the driver of WildFly's own module
H2=$(ls "$WF"/modules/system/layers/base/com/h2database/h2/main/h2-*.jar)
DBURL="jdbc:h2:$WF/standalone/data/wc/wc;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE"
if [ -f "$SCHEMA" ]; then
  java -cp "$H2" org.h2.tools.RunScript -url "$DBURL" -user sa -password sa -script "$SCHEMA"
else
  java -cp "$H2" org.h2.tools.Shell -url "$DBURL" -user sa -password sa -sql "CREATE SCHEMA webcenter" >/dev/null
fi
# ADMIN's first password (wildfly/config/admin.properties), hashed by the program's own UserDB
java -cp "$CP:$H2" wildfly/AdminPassword.java "$DBURL;SCHEMA=webcenter" wildfly/config/admin.properties

# the archive database (ArchiveDatabaseConfig, read from Profile_Defaults): a second H2 database
# with the same schema, served by an H2 server of its own at 127.0.0.1:1433, where the stored SQL
# Server URL points (stubs/.../SQLServerDriver hands that URL on to H2); a fresh password, stored
# encrypted with the secret key above. Archived history rows keep their operators in the live
# Users table (the archive searchers read them there), so its operator keys are left out here.
ARCHIVE_H2=$(ls "${WAR%.war}"/WEB-INF/lib/h2-*.jar)
ARCHIVE_PW=$(head -c 18 /dev/urandom | base64 | tr -dc 'A-Za-z0-9')
java -cp "$ARCHIVE_H2" org.h2.tools.RunScript -url "jdbc:h2:$WF/standalone/data/wcarchive;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE" \
  -user sa -password "$ARCHIVE_PW" -script <(grep -vE '^ALTER TABLE Project_History ADD FOREIGN KEY \((Operator_id|Delegator_Id)\)' "$SCHEMA")
ARCHIVE_PW_TOKEN=$("$WF/bin/elytron-tool.sh" credential-store --location "$WF/standalone/configuration/secret-key-store.cs" \
  --type PropertiesCredentialStore --encrypt webcenter-expression-key --clear-text "$ARCHIVE_PW" | sed -n "s/.*token '\([A-Za-z0-9+\/=]*\)'.*/\1/p")
java -cp "$H2" org.h2.tools.Shell -url "$DBURL" -user sa -password sa -sql "INSERT INTO webcenter.Profile_Defaults (DefaultName, Value) VALUES
  ('wc_archivedb_jdbc', 'jdbc:sqlserver://127.0.0.1:1433;databaseName=wcarchive;user=sa'), ('wc_archivedb_password', '$ARCHIVE_PW_TOKEN')" >/dev/null

# the application configuration: ProjectCenterBean and MailNotificationSingleton open
# C:\Artios\WebCenter\Config\*.xml, on Linux a file of that name in the working directory; the
# convert service opens its default preview parameters there too (the JSON shipped beside its class)
mkdir -p "$RUN"/{documents,temp,thumbnails,viewer,migration,index,doctypes,wcstatuses,emailnotifications,scplugins}
# the folder the SSO provider plug-ins are loaded from: <jboss.home, else the parent of the working directory>/sso-plugins
mkdir -p "$RUN/../sso-plugins"
cp wildfly/config/appconfig.xml "$RUN/C:\\Artios\\WebCenter\\Config\\appconfig.xml"
cp wildfly/config/emailconfig.xml "$RUN/C:\\Artios\\WebCenter\\Config\\emailconfig.xml"
cp src/main/resources/com/dorviza/webcenter/src/dam/eskocloud/CloudConvertOBGEPreviewParams.json \
  "$RUN/C:\\Artios\\WebCenter\\Config\\CloudConvertOBGEPreviewParams.json"
# the mail templates: TemplateDirectoryUtil opens <emailnotifications_dir>/default\approval\<name>.xsl,
# on Linux a file of that name in the folder emailnotifications
(cd wildfly/config/emailnotifications && find . -type f) | while read -r f; do
  f=${f#./}; cp "wildfly/config/emailnotifications/$f" "$RUN/emailnotifications/${f//\//\\}"
done
# the AI prompts (scripting assistant, assisted translation): FileAPI.getPrompt reads <document_dir>/Prompts
mkdir -p "$RUN/documents/Prompts"
cp wildfly/config/prompts/* "$RUN/documents/Prompts/"
# assets the code opens relative to the working directory (./assets/pcm: the content schemas, blank thumbnails)
cp -r wildfly/config/assets "$RUN/"
# MenuDB imports the default menus from <working directory>/..\..\DatabaseSchema\MenuXML
mkdir -p "$RUN/..\\../DatabaseSchema\\MenuXML"
cp src/main/resources/schema/MenuXML/*.xml "$RUN/..\\../DatabaseSchema\\MenuXML/"

cp "$WAR" "$WF/standalone/deployments/$APP.war"
# ProxyV3 parses request URIs as seen at the server's root: its WAR is ROOT.war, the context "/"
[ -z "$PROXY_WAR" ] || cp "$PROXY_WAR" "$WF/standalone/deployments/ROOT.war"
# the view server stand-in (stubs/src/main/java/stubs/viewserver): an application of its own,
# wcr-viewserver-ear with the EJB module ViewServer, as ViewServerJndiLookup looks it up, and the
# application user the lookup signs in with (the code's own placeholder credentials)
VS=$ROOT/target/viewserver; rm -rf "$VS"; mkdir -p "$VS"
(cd target/classes && jar cf "$VS/ViewServer.jar" stubs/viewserver com/dorviza/viewserver/ejb/interfaces/ImageTM.class)
(cd "$VS" && jar cf "$WF/standalone/deployments/wcr-viewserver-ear.ear" ViewServer.jar)
"$WF/bin/add-user.sh" -a -s -u svcaccount -p PASSWORD_PLACEHOLDER >/dev/null 2>&1 || true
# the application user both JMS senders (approval topic, mail queue) connect as, in the group guest
# that holds the send and consume rights of the messaging server's default security setting;
# add-user.sh refuses the underscore of the name, so the entries are written as it writes them
# (the MD5 of user:realm:password)
JMSU=wcr_jmsinternal_produce; CONF=$WF/standalone/configuration
sed -i "/^$JMSU=/d" "$CONF/application-users.properties" "$CONF/application-roles.properties"
echo "$JMSU=$(printf '%s' "$JMSU:ApplicationRealm:CHANGE_ME" | md5sum | cut -d' ' -f1)" >> "$CONF/application-users.properties"
echo "$JMSU=guest" >> "$CONF/application-roles.properties"
# the approval clients' (022) JMS user, with the code's own default credentials (WCRUser), in guest
"$WF/bin/add-user.sh" -a -s -u wcrapplicationuser -p PASSWORD_PLACEHOLDER -g guest >/dev/null 2>&1 || true
mkdir -p "$WF/standalone/log"
nohup java -Xmx256m -cp "$ARCHIVE_H2" org.h2.tools.Server -tcp -tcpPort 1433 -baseDir "$WF/standalone/data" -ifExists \
  > "$WF/standalone/log/archive-db.log" 2>&1 &
echo $! > "$WF/standalone/data/archive-db.pid"
# the deployment's class metadata outgrows WildFly's default 512 MB heap
export JBOSS_JAVA_SIZING="-Xms64m -Xmx2g"
(cd "$RUN" && nohup "$WF/bin/standalone.sh" -c standalone-full.xml -b 127.0.0.1 -bmanagement 127.0.0.1 \
  > "$WF/standalone/log/console.log" 2>&1 &) > /dev/null 2>&1

# up when the deployment scanner has marked the WAR deployed or failed
for _ in $(seq 1 300); do
  [ -e "$WF/standalone/deployments/$APP.war.deployed" ] && break
  if [ -e "$WF/standalone/deployments/$APP.war.failed" ]; then
    cat "$WF/standalone/deployments/$APP.war.failed" >&2; echo >&2
    echo "deployment failed; the server runs on; log: $WF/standalone/log/server.log" >&2; exit 1
  fi
  sleep 1
done
[ -e "$WF/standalone/deployments/$APP.war.deployed" ] || { echo "no deployment after 300 s; log: $WF/standalone/log/server.log" >&2; exit 1; }
echo "WildFly is up: http://127.0.0.1:8080/$APP/ (log: $WF/standalone/log/server.log)"
