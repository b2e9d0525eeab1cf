#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes on the class path
# (target/classes), and links the app's resources with theirs through Debian's aapt into R.java files
# and the resource apk that Robolectric reads (named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aar-x $out/generated-sources/r $out/src-main
mkdir -p $out/aar-x $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
args=() packages=(unnamed com.dalritec.core com.dalritec.core.im com.dalritec.core.live cn.fenvatec.common cn.org.bjca.sdk.core com.heytap.mcssdk io.rong.imkit)
for aar in $out/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $out/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 refuses three forms that newer tools write: <id> tags, formats on android: attrs, forward @id refs
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p src/main/assets
aapt package -f -m -J $out/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
# The app's native libraries (libjcore, libjmedia, the GIF decoder's, Fresco's native memory and JPEG transcoder) are stand-ins in stubs/native, built for this machine.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $out/native
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/jcore.c -o $out/native/libjcore.so
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/jmedia.c -o $out/native/libjmedia.so -lmp3lame -lm
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/gif.c -o $out/native/libpl_droidsonroids_gif.so
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/imagepipeline.c -o $out/native/libimagepipeline.so
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/imagetranscoder.c -o $out/native/libnative-imagetranscoder.so -ljpeg
cat > $out/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=cn.fenvatec.app
EOT
