#!/bin/bash
# Stand-in for the SVP runtime's RAIDCOM instance removal (see README).
# Usage: deleteRaidcomInstance.sh IP N
# Removes RAIDCOM instance N (instances/horcmN.conf) when it was made for IP; else exits 1.
cd "$(dirname "$0")" || exit 1
instance="instances/horcm$2.conf"
grep -qxF "IP=$1" "$instance" 2>/dev/null || exit 1
rm -f "$instance"
