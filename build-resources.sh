#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path (test-scope ones beside the tests) and links the app's resources with
# theirs into target/resources.apk and R classes, with Debian's aapt.
set -euo pipefail
cd target
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=() packages=()
for scope in compile test; do
    for file in aars/$scope/*.aar; do
        dir=aar/$(basename "$file" .aar)
        unzip -qo "$file" -d "$dir"
        unzip -qo "$dir/classes.jar" -d "$([ $scope = compile ] && echo classes || echo test-classes)"
        [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/test/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
