#!/bin/bash
# Compiles the app's resources with the AARs' and writes R.java and the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")"
A2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf target/flat target/gen-r && mkdir -p target/flat target/gen-r target/test-classes/com/android/tools
$A2 compile --dir ../src/main/res -o target/flat/app.zip
R=""
for d in ../libs/target/res/*; do n=$(basename $d); $A2 compile --dir $d -o target/flat/lib-$n.zip; R="$R -R target/flat/lib-$n.zip"; done
$A2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml -A ../src/main/assets \
  --java target/gen-r --auto-add-overlay --extra-packages $( (echo com.code.app.downloader; echo com.code.data; echo com.code.data.scrapper; cat ../libs/target/pkg/*) | sort -u | paste -sd:) $R target/flat/app.zip
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/../src/main/assets
android_custom_package=com.code.app
P
