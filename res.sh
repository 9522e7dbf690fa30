#!/bin/sh
# Puts the AARs' classes, the resources and R in target/classes.
set -e
cd target
mkdir -p aars gen classes
res= pkgs=
for aar in dependency/*.aar; do
  d=aars/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${pkgs#:} -F classes/resources.ap_
javac -nowarn -d classes $(find gen -name '*.java')
