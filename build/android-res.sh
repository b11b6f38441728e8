#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the AARs that Maven copied, puts their classes on the
# class path, makes the libraries' resources readable for Debian's aapt 1, and runs aapt to write
# R.java for the app, each library package and the in-tree SDK packages, plus target/resources.ap_.
#   $1 project dir   $2 build dir   $3 framework-res.apk
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar libres=$target/libres gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/aar-test-classes" "$libres" "$gen"

unjar() { # classes.jar and libs/*.jar of one AAR into a class folder
  local dir=$1 out=$2 jar
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  return 0
}

unaar() { # each NAME.aar of a folder into the folder NAME beside it
  local aar
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$aar" -nt "${aar%.aar}" ] || continue
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}" && touch "${aar%.aar}"
  done
}
unaar "$aars"
unaar "$target/aar-test"

packages=(com.priraro.ssp com.bp.downloader.videoplayer)
resdirs=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  unjar "$dir" "$target/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  rm -rf "$libres/$name" && cp -r "$dir/res" "$libres/$name"
  # aapt 1 knows no <id> tag, and stops on the API 31 attribute android:lStar
  find "$libres/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' {} +
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  resdirs+=(-S "$libres/$name")
done
for dir in "$target"/aar-test/*/; do
  [ -d "$dir" ] && unjar "$dir" "$target/aar-test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

# androidx.core reads ColorStateListItem_android_lStar; its own lStar attr sits at that index
find "$gen" -name R.java -print0 | while IFS= read -r -d '' r; do
  grep -q 'ColorStateListItem_lStar' "$r" || continue
  grep -q 'ColorStateListItem_android_lStar' "$r" && continue
  sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done
