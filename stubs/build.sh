# Build step run by Maven before compiling: R and the resource package from aapt (with the assets, into
# which the voice stand-ins are packed as .jet files), and the native stand-ins under stubs/native.
# Arguments: the JDK home (for jni.h), Debian's framework-res.apk, and the output folder (default target).
set -e
jdk=$1 fw=$2 t=${3:-target}
mkdir -p $t/generated-sources/r $t/native $t/assets
cp -r src/main/assets/. $t/assets/
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -O2 -shared -fPIC -I$jdk/include -I$jdk/include/linux -o $t/native/lib$(basename $c .c).so $c
done
# Voice: the recogniser and encoder stand-ins go in as the .jet assets AsrConfig copies out, and the
# dialog layout src/main/voiceui/layout/ui.xml as the binary XML UiResources reads (assets/layout/ui.xml).
cp $t/native/libasrclient.so $t/assets/libasrclient.jet
cp $t/native/libamrencode.so $t/assets/libamrencode.jet
mkdir -p $t/voiceui $t/assets/layout
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.quararex.input"/>\n' \
  > $t/voiceui/AndroidManifest.xml
aapt package -f -M $t/voiceui/AndroidManifest.xml -S src/main/voiceui -I $fw -F $t/voiceui/ui.ap_
unzip -p $t/voiceui/ui.ap_ res/layout/ui.xml > $t/assets/layout/ui.xml
aapt package -f -m -0 dat -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A $t/assets \
  -I $fw -F $t/resources.ap_
