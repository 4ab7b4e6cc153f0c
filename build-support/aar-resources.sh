#!/usr/bin/env bash
# Explodes the AARs listed by maven-dependency-plugin:build-classpath, puts their classes
# on the class path (by unzipping them into target/classes or target/test-classes), and
# runs Debian's aapt over app res + every AAR's res, producing R.java (app package and every
# package whose R some AAR class references) and a resources apk for Robolectric
# (binary resources mode), then writes com/android/tools/test_config.properties.
# usage: aar-resources.sh <basedir> <build dir> <local repo> <app package> [skip-res globs]
#   skip-res: space-separated globs of AAR names (groupId.artifactId-version) whose res/ is left
#   out because an identical twin is already merged (androidx 1.0.0 vs support 28.0.0: aapt1
#   rejects an enum/flag attr defined twice: "already defined with incompatible format").
set -euo pipefail
BASE=$1 TARGET=$2 REPO=$3 APP_PKG=$4 SKIP_RES=${5:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt, unzip or $FRAMEWORK missing: run ./setup.sh (apt-get install aapt android-framework-res unzip)" >&2
  exit 1
fi

EXP=$TARGET/aar                      # exploded AARs, one dir per groupId.artifactId-version
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
rm -rf "$EXP" "$GEN"
mkdir -p "$EXP" "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# 1. explode AARs; classes.jar + libs/*.jar go onto the class path. Files unpacked by the
#    previous run are listed and deleted first, so a dropped dependency leaves nothing behind.
explode() { # $1 = file with ':'-separated AAR paths, $2 = classes dir, $3 = list of unpacked files
  if [ -f "$3" ]; then (cd "$2" && tr '\n' '\0' < "$3" | xargs -0 rm -f); fi
  : > "$3"
  local aars=() aar rel d j
  if [ -s "$1" ]; then IFS=: read -r -a aars < "$1" || true; fi   # no final newline
  for aar in "${aars[@]}"; do
    rel=${aar#"$REPO"/}                                   # g/r/o/u/p/artifact/version/file.aar
    d=$EXP/$(dirname "$(dirname "$(dirname "$rel")")" | tr / .).$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; unzip -Z1 "$j" | grep -v '/$' >> "$3" || true; fi
    done
  done
}
explode "$TARGET/aars-main.txt" "$TARGET/classes" "$TARGET/aar-unpacked-main.lst"
explode "$TARGET/aars-test.txt" "$TARGET/test-classes" "$TARGET/aar-unpacked-test.lst"

# 2. resource dirs (app first: it wins), asset dirs, packages that need an R class
args=(-S "$BASE/src/main/res")
if [ -d "$BASE/src/main/assets" ]; then args+=(-A "$BASE/src/main/assets"); fi
rpkgs=()
for d in "$EXP"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  skip=no; for g in $SKIP_RES; do case $(basename "$d") in $g) skip=yes;; esac; done
  if [ $skip = no ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then args+=(-A "$d/assets"); fi
  if [ -f "$d/classes.jar" ]; then   # constant pools name R classes as pkg/R$type
    while read -r p; do rpkgs+=("$p"); done < <(unzip -p "$d/classes.jar" '*.class' 2>/dev/null \
      | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed 's#/R\$.*##' | grep -vx android | tr / . | sort -u || true)
  fi
done
extra=$( (printf '%s\n' "${rpkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -) || true)
echo "aapt: R for $APP_PKG ${extra//:/ }"

# 3. one aapt run: R.java for every package + the resources apk, so all ids agree
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package "$APP_PKG" \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${args[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$APK"

# 4. Robolectric 4.18.1 reads exactly these three keys (DefaultManifestFactory)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
