#!/usr/bin/env bash
# Called by the Maven build (pom.xml, exec-maven-plugin) with "main" or "test".
# Maven puts no AAR on a class path: this unzips the classes of each AAR that maven-dependency-plugin
# copied to target/aar/<scope> into target/classes or target/test-classes. For "main" it also
# compiles the app's resources and the libraries' with Debian's aapt (API 29) into
# target/resources.ap_ (read by Robolectric) and the libraries' R classes; the app's own R.java is
# the committed one, whose ids res/values/public.xml fixes.
set -euo pipefail
scope=$1
aars=target/aar/$scope
classes=target/classes
[ "$scope" = main ] || classes=target/test-classes
mkdir -p "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
        # What aapt 29 cannot read: folders for API 30 and later, the <id name=".."/> shorthand
        # and the lStar attribute.
        find "$dir/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$dir/res")
        # A library whose R.txt lists resources reads its own R class at run time.
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
done
[ "$scope" = main ] || exit 0
gen=target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm "$gen/com/ralmelin/oneline/R.java"
