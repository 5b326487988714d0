#!/usr/bin/env bash
# Links app res + every AAR's res with Debian aapt v1; writes R.java for every AAR package
# (except packages whose R.java is hand-kept under src/main/java) and target/aapt/resources.ap_
set -euo pipefail
T=target; OUT=$T/aapt; GEN=$T/generated-sources/aapt
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/res" "$GEN"

# hand-kept R.java -> packages to skip + public.xml pinning their ids
mapfile -t HANDKEPT < <(find src/main/java -name R.java | sort)
skip=" "
for f in "${HANDKEPT[@]}"; do skip+="$(sed -n 's/^package \([^;]*\);.*/\1/p' "$f" | head -1) "; done
perl -ne 'while (/class\s+(\w+)|int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/g) { if (defined $1) { $t=$1; next }
      my ($n, $v) = ($2, $3); $v = $v =~ /^0x/i ? hex($v) : $v; printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $t, $n, $v
        if $t ne "styleable" and ($v >> 24) == 0x7f }' "${HANDKEPT[@]}" | sort -u > "$OUT/pins.txt"

# -S order = priority: app res (+ generated public.xml), capacitor (npm sources), then every AAR with res
RES=(-S "$OUT/res/app" -S "$OUT/res/capacitor")
PKGS=("com.getcapacitor.android=*"); AARRES=()
ASSETS=(-A src/main/assets -A "${CAPACITOR_DIR:-npm/package/capacitor}/src/main/assets")
for d in $T/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && { AARRES+=("$d/res"); RES+=(-S "$OUT/res/$(basename "$d")"); }
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)=$d/R.txt"); fi
done
mkdir -p "$OUT/src/app" "$OUT/src/capacitor"; cp -r src/main/res "$OUT/src/app/"; cp -r "${CAPACITOR_DIR:-npm/package/capacitor}/src/main/res" "$OUT/src/capacitor/"
python3 build/aar_res_fix.py "$OUT/res" "$OUT/src/app/res" "$OUT/src/capacitor/res" "${AARRES[@]}"
# one R per package (first AAR wins if two share one); hand-kept packages are skipped
mapfile -t RPKGS < <(printf '%s\n' "${PKGS[@]}" | sort -t= -k1,1 -u | while IFS== read -r p r; do [[ "$skip" == *" $p "* ]] || echo "$p=$r"; done)

# framework attrs newer than API 29 that AAR values reference (androidx.core >= 1.7: android:lStar), with
# their real ids from android-all; an extra "android" package (-x => id 0x01) next to framework-res.apk
aapt package -f -x -M build/framework-extra/AndroidManifest.xml -S build/framework-extra/res -F "$OUT/framework-extra.apk"
python3 build/merge_manifest.py src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml" $T/aars/*/AndroidManifest.xml
link() { aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK" -I "$OUT/framework-extra.apk" \
  "${RES[@]}" "${ASSETS[@]}" \
  --output-text-symbols "$OUT" \
  -J "$GEN" -F "$OUT/resources.ap_"; }
# pass 1 lists the resources that exist; a hand-kept id is pinned (public.xml) once its resource exists
link >/dev/null
mkdir -p "$OUT/res/app/values"
python3 build/pins.py "$OUT/R.txt" "$OUT/pins.txt" "$OUT"/res/*/ > "$OUT/res/app/values/public.xml"
link
python3 build/r_classes.py "$OUT/R.txt" "$GEN" "${RPKGS[@]}"
# never regenerate hand-kept R classes
for p in $skip; do rm -f "$GEN/${p//.//}/R.java"; done
echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, apk $(stat -c %s "$OUT/resources.ap_") bytes"
