#!/bin/bash
# Resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#   build-res.sh <basedir> <builddir>
# Needs Debian packages: aapt, android-framework-res, unzip.
#  1. unpacks the AARs that maven-dependency-plugin copied to <builddir>/aar/{main,test}:
#     classes.jar (+ libs/*.jar) of main AARs -> <builddir>/classes (compile + test class path),
#     classes of test AARs (androidx.test:monitor, espresso-idling-resource) -> <builddir>/aar-test-classes
#  2. pins the ids of the committed R classes with a generated values/public.xml
#     (entries without a resource definition get a stub definition: aapt1 rejects a public
#     symbol that is not defined)
#  3. aapt package -> <builddir>/resources.ap_ and the library R classes
#     (--extra-packages) in <builddir>/generated-sources/aapt
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)

FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
# committed, authoritative R classes (their packages must not be generated again)
COMMITTED_R=("$BASE/src/main/java/jp/co/draratro/mc/browser/R.java" "$BASE/src/main/java/androidx/cardview/R.java")
COMMITTED_PKGS=" jp.co.draratro.mc.browser androidx.cardview "

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

W=$OUT/aapt-work
GEN=$OUT/generated-sources/aapt
rm -rf "$W" "$GEN" "$OUT/aar-test-classes"
mkdir -p "$W/aar" "$W/pub/values" "$W/stub/values" "$GEN" "$OUT/classes" "$OUT/aar-test-classes"

# ---- 1. unpack AARs; resource dirs keep the order of the <type>aar</type> dependencies in pom.xml
# (aapt1: with several -S the first one wins, so dependents must come before their dependencies)
aar_order=$(grep -o '<artifactId>[^<]*</artifactId><version>[^<]*</version><type>aar</type>' "$BASE/pom.xml" |
  sed -E 's#<artifactId>([^<]*)</artifactId><version>([^<]*)</version>.*#\1-\2.aar#')
RES_ARGS=()
PKGS=()
for f in $aar_order; do
  aar=$OUT/aar/main/$f
  [ -f "$aar" ] || continue
  d=$W/aar/${f%.aar}
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$OUT/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt1 rejects: <id name=".."/>, and a format= on a framework attr
    # referenced inside a declare-styleable ("Attribute android:alpha has already been defined")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
    # framework-res.apk is API 29: drop resource dirs for API >= 30 (material 1.6 values-v31
    # references @android:color/system_neutral1_* etc.)
    for r in "$d"/res/*-v[0-9]*; do
      [ -d "$r" ] || continue
      api=${r##*-v}; api=${api%%-*}
      [ "$api" -gt 29 ] 2>/dev/null && rm -rf "$r"
    done
    # aapt1 has no forward references to ids declared later in a layout
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$COMMITTED_PKGS" in *" $pkg "*) ;; *) PKGS+=("$pkg") ;; esac
  fi
done
for aar in "$OUT"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > "$W/t.jar" && unzip -q -o "$W/t.jar" -d "$OUT/aar-test-classes"
done

AAPT_COMMON=(--auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FW")

# ---- 2. public.xml from the committed R classes
# "type javaName 0xID" for every int constant outside styleable
awk '/static final class [a-z_]+/{t=$0; sub(/.*static final class /,"",t); sub(/[^a-z_].*/,"",t)}
     t!="styleable" && /public static final int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
       n=$0; sub(/.*public static final int /,"",n); v=n; sub(/ *=.*/,"",n); sub(/.*= */,"",v); sub(/ *;.*/,"",v);
       print t, n, v }' "${COMMITTED_R[@]}" |
  while read -r t n v; do printf '%s %s 0x%08x\n' "$t" "$n" "$((v))"; done | sort -u > "$W/pinned.txt"

# pass 1: what is defined, under its real name (R.java turns '.' into '_')
aapt package -f "${AAPT_COMMON[@]}" -S "$APP_RES" "${RES_ARGS[@]}" -F "$W/pass1.ap_" 2> "$W/pass1.log" \
  || { cat "$W/pass1.log" >&2; exit 1; }
aapt dump resources "$W/pass1.ap_" | awk '/^ *spec resource 0x7f/{s=$4; sub(/^[^:]*:/,"",s); sub(/:$/,"",s); split(s,p,"/"); j=p[2]; gsub(/\./,"_",j); print p[1], j, p[2]}' \
  | sort -u > "$W/defined.txt"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR{real[$1" "$2]=$3; next}
       { k=$1" "$2; if (k in real) printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, real[k], $3
         else printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' "$W/defined.txt" "$W/pinned.txt"
  # aapt1 aborts ("First type is not attr!") if a non-attr type lands on type id 0x01, which happens
  # as soon as attr is pinned elsewhere (0x7f04 here) and an unpinned type fills the first hole:
  # so pin every other type too (its first entry), on free type ids other than 0x01
  awk 'NR==FNR{used[substr($3,5,2)]=1; pinned[$1]=1; next}
       !($1 in pinned) && !($1 in done) { done[$1]=1
         do { tid++ } while (tid==1 || (sprintf("%02x",tid) in used))
         printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", $1, $3, tid }' \
    "$W/pinned.txt" "$W/defined.txt"
  echo '</resources>'
} > "$W/pub/values/public.xml"

# pinned ids are declared in values: an id that only a layout creates with @+id is not yet
# known when aapt1 checks public.xml ("Public symbol id/x declared here is not defined")
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id"{printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' "$W/pinned.txt"
  echo '</resources>'
} > "$W/pub/values/ids.xml"

# stubs for pinned ids that nothing defines yet (keeps every committed id owned by a resource of its type)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk -v STUBS="$W/stub/values/stubs.xml" 'NR==FNR{real[$1" "$2]=1; next}
       $1!="id" && !(($1" "$2) in real) { t=$1; n=$2; missing++
         if (t=="string") printf "  <string name=\"%s\"></string>\n", n
         else if (t=="color") printf "  <color name=\"%s\">#00000000</color>\n", n
         else if (t=="dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", n
         else if (t=="array") printf "  <array name=\"%s\"/>\n", n
         else if (t=="style") printf "  <style name=\"%s\"/>\n", n
         else if (t=="attr") printf "  <attr name=\"%s\"/>\n", n
         else if (t=="bool") printf "  <bool name=\"%s\">false</bool>\n", n
         else if (t=="integer") printf "  <integer name=\"%s\">0</integer>\n", n
         else printf "  <item type=\"%s\" name=\"%s\">@null</item>\n", t, n }
       END { if (missing) printf "build-res.sh: %d pinned R ids have no resource yet; stubbed in %s\n", missing, STUBS > "/dev/stderr" }' \
    "$W/defined.txt" "$W/pinned.txt"
  echo '</resources>'
} > "$W/stub/values/stubs.xml"

# ---- 3. the real package: public ids first, app res, AAR res (dependents first), stubs last
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m "${AAPT_COMMON[@]}" \
  -S "$W/pub" -S "$APP_RES" "${RES_ARGS[@]}" -S "$W/stub" \
  -A "$APP_ASSETS" -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_" 2> "$W/aapt.log" \
  || { cat "$W/aapt.log" >&2; exit 1; }
grep -v '^\s*$' "$W/aapt.log" | head -20 >&2 || true
# the committed R classes are authoritative: drop aapt's copies
for p in $COMMITTED_PKGS; do rm -f "$GEN/${p//.//}/R.java"; done

# ---- 4. Robolectric build-system API (binary resources)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
EOF
