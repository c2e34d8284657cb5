#!/usr/bin/env bash
# Unpacks the AARs of aars.txt into target/classes; Debian's aapt makes the R
# classes and target/resources.ap_ from src/main/res and the AARs' resources.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/gen target/classes
res=() pkgs=()
for gav in $(cat aars.txt); do
  IFS=: read -r g a v <<< "$gav"
  aar=~/.m2/repository/${g//.//}/$a/$v/$a-$v.aar
  [ -f "$aar" ] || mvn -q dependency:get -Dartifact="$gav:aar" -Dtransitive=false
  d=target/aar/$a
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows API 29 alone: drop lStar and write ids as items
    sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' "$d"/res/values*/values*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
