#!/bin/bash
# Stand-in for the SVP runtime's RAIDCOM instance set-up (see README).
# Usage: configureRaidcom.sh IP USER PASSWORD STORAGETYPE SERIAL (SERIAL 0: any)
# Checks the address and credentials against the stand-in array array/IP.properties, creates
# RAIDCOM instance N (the lowest free, instances/horcmN.conf) and writes insSerialNum.txt.
# On failure writes Error:KEY[=arg] to raidcomErrorfile.txt and exits 1.
cd "$(dirname "$0")" || exit 1
fail() { echo "Error:$1" > raidcomErrorfile.txt; exit 1; }

[ -x /HORCM/usr/bin/raidqry ] || fail PADUR_RAIDCOM_IS_NOT_INSTALLED
array="array/$1.properties"
[ -f "$array" ] || fail "PADUR_NO_STORAGE_FOUND_AT_%S=$1"
value() { sed -n "s/^$1=//p" "$array"; }
[ "$2" = "$(value User)" ] && [ "$3" = "$(value Password)" ] || fail PADUR_INVALID_USERNAME_OR_PASSWORD
serial=$(value SerialNumber)
[ "$5" = 0 ] || [ "$5" = "$serial" ] || fail "PADUR_SERIAL_NUMBER_%S_DOES_NOT_MATCH=$5"

mkdir -p instances
n=0
while [ -e "instances/horcm$n.conf" ]; do n=$((n + 1)); done
printf 'IP=%s\nUser=%s\nStorageType=%s\n' "$1" "$2" "$4" > "instances/horcm$n.conf"
printf 'InstanceNum:%s\nSerialNumber:%s\nMicroVersion:%s\n' "$n" "$serial" "$(value MicroVersion)" > insSerialNum.txt
rm -f raidcomErrorfile.txt
