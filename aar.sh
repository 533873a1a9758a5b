#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ and makes R and resources.ap_ with Debian's aapt.
set -e
shopt -s nullglob
cd "$(dirname "$0")/target"
unpack() { # $1: folder of AARs, $2: where their classes go
    for a in "$1"/*.aar; do
        d=${a%.aar}
        rm -rf "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
    done
}
unpack aar classes
unpack test-aar test-classes
res=()
pkgs=()
for m in aar/*/AndroidManifest.xml; do
    d=$(dirname "$m")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"))
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
