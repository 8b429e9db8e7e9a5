#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the library AARs that maven-dependency-plugin copied into
# target/aar (their classes into target/classes, the test AARs' into target/test-classes), patches
# what Debian's aapt rejects in their resources, and compiles the app's resources with theirs into
# target/resources.ap_, writing the libraries' R classes into target/r.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf unpacked r && mkdir -p unpacked r classes test-classes

unpack() { # aar-or-jar classes-dir
  local d=unpacked/$(basename "$1")
  case $1 in *.jar) unzip -qo "$1" -d "$2"; return;; esac
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -e "$j" ] || unzip -qo "$j" -d "$2"
  done
}

for f in test-aar/*; do unpack "$f" test-classes; done

# the first -S wins a clash: the app, then material, then appcompat, then the rest
res=(-S ../src/main/res) packages=()
for f in aar/material-* aar/appcompat-1* $(ls aar/* | grep -v -e /material- -e /appcompat-1); do
  unpack "$f" classes
  d=unpacked/$(basename "$f")
  [ -d "$d/res" ] || continue
  sed -i -E -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$d"/res/values*/*.xml
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  case $package in androidx.appcompat|androidx.fragment) ;; *) packages+=("$package");; esac
done

aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -F resources.ap_ -J r \
  --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${packages[*]}")"
