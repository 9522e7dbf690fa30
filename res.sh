#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar, links the resources with aapt and compiles R.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes
res= pkgs=
for aar in aar/*.aar; do
  d=aars/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${pkgs#:} -F classes/resources.ap_
javac -nowarn -d classes $(find gen -name '*.java')
