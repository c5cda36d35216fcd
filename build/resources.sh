#!/usr/bin/env bash
# Unpacks the library AARs, runs aapt over the app's and the libraries' resources (writing R),
# and tells Robolectric where the resources and the manifest are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.tormeria.lib
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tormeria
P
# The stand-in server's self-signed certificate for its https names; the same file is the tests' trust store.
[ -f $T/server.jks ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
  -dname CN=api.shop.example -ext SAN=dns:api.shop.example,dns:api.shop-host.example,dns:shop.example,dns:agent.server.example \
  -keystore $T/server.jks -storetype JKS -storepass changeit -keypass changeit
