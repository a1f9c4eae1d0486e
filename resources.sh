#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes and
# links their resources with the module's own through Debian's aapt, which writes R (into $2) and
# target/resources.ap_ for Robolectric. Usage: resources.sh MANIFEST R_DIR
set -euo pipefail
manifest=$1 rdir=$2
res=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d target/classes
  [[ -d $dir/res ]] || continue
  # aapt 1 knows no <id> tag.
  [[ -f $dir/res/values/values.xml ]] && sed -i 's|<id name=|<item type="id" name=|' "$dir/res/values/values.xml"
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J "$rdir" -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
