#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AARs' classes into target/classes, compiles
# the app's manifest, res/ and assets with the AARs' resources through Debian's aapt into an APK that
# Robolectric reads, writes R for the app and every AAR package, and builds the companion app stand-in
# (a manifest-only APK from stubs/watch) as the asset the service installs.
set -euo pipefail
fw="$1"
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars-x" "$t/generated-sources/r" "$t/apk-assets"
mkdir -p "$t/aars-x" "$t/classes" "$t/generated-sources/r" "$t/apk-assets/assets" "$t/classes/com/android/tools"
res=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aars-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "$extra"
# aapt refuses non-ASCII asset names, so the companion APK is stored into the app's APK by jar,
# which marks the name as UTF-8 as Robolectric's zip reader needs.
aapt package -f -M stubs/watch/AndroidManifest.xml -I "$fw" -F "$t/apk-assets/assets/守护服务.apk"
jar -u -0 -M -f "$t/app.ap_" -C "$t/apk-assets" "assets/守护服务.apk"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/apk-assets/assets
PROPS
# The server stand-in's key and a trust store with its certificate, for every host name in stubs/hosts.
sd="$t/stand-in"
if [ ! -f "$sd/truststore.jks" ]; then
  mkdir -p "$sd"
  san=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
  keytool -genkeypair -storetype JKS -keystore "$sd/server.jks" -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=$san" 2>/dev/null
  keytool -exportcert -keystore "$sd/server.jks" -storepass changeit -alias server -file "$sd/server.crt" 2>/dev/null
  keytool -importcert -noprompt -storetype JKS -keystore "$sd/truststore.jks" -storepass changeit -alias server -file "$sd/server.crt" 2>/dev/null
fi
