#!/usr/bin/env bash
# generate-sources step (exec-maven-plugin): args = basedir, target dir, framework-res.apk, test class path.
# 1. Links the first commit's sources that are not in left-out.txt into target/app-src.
# 2. Unpacks res/ and the manifest of each AAR on the class path (the .aar beside its jar, see aar-jars.sh)
#    and mends what Debian's aapt (v1) can't read in them.
# 3. One aapt call: R.java for the app and each AAR package, and target/android/resources.ap_ for Robolectric.
# 4. Writes the test_config.properties that Robolectric reads from the class path.
set -euo pipefail
base=$1; target=$2; framework=$3; cp_=$4

# 1. sources
src="$base/src/main/java"; out="$target/app-src"
rm -rf "$out"; mkdir -p "$out"
left=$(grep -vE '^\s*(#|$)' "$base/left-out.txt" 2>/dev/null | awk '{print $1}' | sort -u || true)
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
  | comm -23 - <(printf '%s\n' "$left" | sed '/^$/d' | sed 's|^src/main/java/||' | sort) \
  | while read -r f; do mkdir -p "$out/$(dirname "$f")"; ln -s "$src/$f" "$out/$f"; done

# 2. AAR resources
aars="$target/aar"; mkdir -p "$aars"
res_args=(); pkgs=()
IFS=':' read -r -a jars <<<"$cp_"
for jar in "${jars[@]}"; do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  name=$(basename "${jar%.jar}"); dir="$aars/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar" 'res/*' AndroidManifest.xml 2>/dev/null || true)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')
  res_args+=(-S "$dir/res"); pkgs+=("$pkg")
done

# 3. aapt
gen="$target/generated-sources/r"; mkdir -p "$gen" "$target/android"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# the PDF SDK stand-in's own resources (stubs/res-pdf-tools) get their R in com.soldebex.pdf.tools
res_args+=(-S "$base/stubs/res-pdf-tools"); pkgs+=(com.soldebex.pdf.tools)
extra=$(IFS=':'; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/android/resources.ap_"

# 4. Robolectric's config (the file the Android Gradle plugin would write)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.melrolio.android.melrolio
EOF
