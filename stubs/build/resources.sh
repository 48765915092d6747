#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AndroidX aars, makes R with
# Debian's aapt from src/main/res and the aars' resources, and tells Robolectric where they are.
set -euo pipefail
target=$1 frameworkres=$2
cd "$(dirname "$0")/../.."
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -d "$target/aar/$name" ]; then
    unzip -qo "$aar" -d "$target/aar/$name"
    [ -f "$target/aar/$name/classes.jar" ] && unzip -qo "$target/aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  [ -d "$target/aar/$name/res" ] && res_args+=(-S "$target/aar/$name/res")
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$frameworkres" --auto-add-overlay \
  --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.fragment:androidx.customview:androidx.drawerlayout:androidx.loader:androidx.viewpager:androidx.vectordrawable:androidx.swiperefreshlayout:androidx.slidingpanelayout:androidx.asynclayoutinflater:androidx.legacy.coreui:androidx.legacy.coreutils:androidx.cursoradapter:androidx.interpolator:androidx.versionedparcelable:androidx.print:androidx.documentfile:androidx.localbroadcastmanager:androidx.lifecycle:androidx.arch.core:androidx.collection:androidx.annotation \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.lanvilio.homeapp
PROPS
# The stand-in server's certificate, for every "<district>.client.<host>" name it answers (never committed).
if [ ! -f "$target/stub.p12" ]; then
  san=$(sed '/^$/d; s/^/dns:*./' stubs/data/hostnames.txt | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore "$target/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
