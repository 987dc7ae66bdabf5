#!/usr/bin/env bash
# Starts the SPC5 Flash Programmer: builds the plug-in when it is missing, lays out Equinox's
# config.ini over the runtime bundles in target/runtime and runs the framework with it through
# Equinox's launcher, which ends the JVM once the window is closed, always from the perspective's
# layout (-clearPersistedState), not the one saved in target/workspace.
set -e
cd "$(dirname "$0")"
ls target/runtime/org.eclipse.osgi-*.jar target/runtime/org.eclipse.equinox.launcher-*.jar target/com.st.flashtool.ui.views-*.jar >/dev/null 2>&1 ||
  mvn -q -B package -DskipTests
conf=target/configuration
mkdir -p $conf
bundles=
for jar in target/runtime/*.jar target/com.st.flashtool.ui.views-*.jar; do
  case $(basename $jar) in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) level=@2:start ;;
    org.eclipse.core.runtime-*) level=@start ;;
    *) level= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$PWD/$jar$level"
done
cat > $conf/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.st.flashtool.ui.views.application
INI
exec java -Dosgi.framework=file:$(ls $PWD/target/runtime/org.eclipse.osgi-*.jar) \
  -jar target/runtime/org.eclipse.equinox.launcher-*.jar -configuration $conf -data target/workspace -clearPersistedState -consoleLog "$@"
