#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
# 1) unpacks each AAR, 2) unzips its classes.jar into target/classes (=> on compile + test classpath),
# 3) compiles app + AAR resources with aapt 1 into target/resources.ap_ and R.java (app + each library package),
# 4) writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -e
T=$PWD/target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' $1 | head -1; }
S=""; P=""
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    # aapt 1 does not know the <id name="x"/> shorthand (lifecycle 2.3+, savedstate 1.1+)
    find $d/res -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"; P="$P:$(pkg $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  --extra-packages ${P#:} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOP
