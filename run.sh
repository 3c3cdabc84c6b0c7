#!/bin/bash
# Starts the example desktop application in Equinox, with the stand-in application server.
#   mvn -q install -DskipTests && ./run.sh [-userid U -password P]
# Without -userid/-password the server's browser login page shows. JAVA_OPTS passes settings,
# e.g. JAVA_OPTS="-Dyrc.trace=debug -Dyrc.automation=true". EXTRA_BUNDLES (folders or jars) adds
# bundles and RUN names the run folder, as the tests do.
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
B=$HERE/rcp/target/bundles
RUN=${RUN:-$HERE/run}
rm -rf "$RUN"; mkdir -p "$RUN/configuration"

# the stand-in application server, unless one already answers on its port
if ! (exec 3<>/dev/tcp/localhost/18080) 2>/dev/null; then
  java -cp "$HERE/stubs/target/classes" stubs.appserver.AppServerStub > "$RUN/server.log" 2>&1 &
  for i in $(seq 1 50); do grep -q listening "$RUN/server.log" && break; sleep 0.1; done
fi

OSGI=$(ls "$B"/org.eclipse.osgi-[0-9]*.jar)
LAUNCHER=$(ls "$B"/org.eclipse.equinox.launcher-[0-9]*.jar)
list=""
for j in "$B"/*.jar "$HERE"/examples/desktop/target/classes ${EXTRA_BUNDLES:-}; do
  [ "$j" = "$OSGI" ] || [ "$j" = "$LAUNCHER" ] && continue
  [ -d "$j" ] || unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName:' || continue
  case $(basename "$j") in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*) s="@2:start" ;;
    org.eclipse.core.runtime-*|org.eclipse.equinox.event-*) s="@start" ;;
    *) s="" ;;
  esac
  list="$list${list:+,}reference:file:$j$s"
done
cat > "$RUN/configuration/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=example.desktop.application
osgi.instance.area=file:$RUN/workspace
osgi.user.area=file:$RUN/user
INI

export NO_AT_BRIDGE=1 GDK_BACKEND=x11
exec java ${JAVA_OPTS:-} -Dosgi.framework="file:$OSGI" -jar "$LAUNCHER" -install "$RUN" \
  -configuration "$RUN/configuration" -consoleLog -clearPersistedState "$@"
