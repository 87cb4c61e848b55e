#!/usr/bin/env bash
# Starts the app in Robolectric as a phone starts it, then runs each argument as a call from the
# Unity C# side, e.g.: bash start.sh 'com.privotix.unityplugin.Utile.GetPackageVersionCode @activity'
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native:target/native-httpdownloader:target/native-hades --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.logging=stdout \
    -Djdk.net.hosts.file=target/test-classes/hosts \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
    com.mobile.legends.host.StartApp "$@"
