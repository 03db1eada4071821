#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed
# (their classes into target/classes, test-only ones into target/test-classes), then aapt
# compiles src/main/res with every AAR's res/ into R classes and the resource APK Robolectric reads.
set -e
cd "$(dirname "$0")/.."
t=target res= pk=
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
for a in $(tr : ' ' < $t/aars-test.txt); do
  out=$t/test-classes
  case :$(cat $t/aars-main.txt): in *:$a:*) out=$t/classes ;; esac
  d=$t/aars/$(basename $a .aar)
  rm -rf $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  [ $out = $t/classes ] || continue
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} \
  -A src/main/assets -F $t/tellelin.ap_ --output-text-symbols $t
