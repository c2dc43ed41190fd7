#!/bin/bash
# Stand-in for the RAIDCOM package validator and installer of the SVP runtime (see README).
# Usage: raidValidator.sh DIR
# Installs the stand-in RAIDCOM package DIR/RMHORC (a tar archive holding VERSION and
# usr/bin/raidqry) under /HORCM and writes raidcomVersion.txt with the version read from it.
# On failure writes Error:KEY[=arg] to raidcomErrorfile.txt and exits 1.
cd "$(dirname "$0")" || exit 1
fail() { echo "Error:$1" > raidcomErrorfile.txt; exit 1; }

package="$1/RMHORC"
[ -f "$package" ] || fail "PADUR_RAIDCOM_PACKAGE_NOT_FOUND_IN_%S=$1"
unpacked=$(mktemp -d)
trap 'rm -rf "$unpacked"' EXIT
tar -xf "$package" -C "$unpacked" 2>/dev/null && [ -f "$unpacked/usr/bin/raidqry" ] \
	&& [ -s "$unpacked/VERSION" ] || fail PADUR_RAIDCOM_PACKAGE_IS_NOT_VALID
mkdir -p /HORCM && cp -r "$unpacked"/. /HORCM/ && chmod 755 /HORCM/usr/bin/raidqry || fail PADUR_RAIDCOM_PACKAGE_IS_NOT_VALID
echo "RaidcomVersion=$(head -n 1 "$unpacked/VERSION")" > raidcomVersion.txt
rm -f raidcomErrorfile.txt
