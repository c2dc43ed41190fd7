#!/usr/bin/perl
# Stand-in for the SVP configuration data generator of the SVP runtime (see README).
# Usage: svpConfDataGenerator.pl PROPFILE
# Reads SVPIP, SiteName, RootDrive (default C:) and ConfigFolderName (default conf) from the
# probe's PROPFILE, writes the configuration of the stand-in array array/SVPIP.properties into
# RootDrive/SiteName/svp_SVPIP/ConfigFolderName/<timestamp>/ and renames that folder to
# <timestamp>.DONE.
use strict;
use warnings;
use Cwd qw(abs_path);
use File::Basename qw(dirname);
use File::Path qw(make_path);
use POSIX qw(strftime);
use lib dirname(abs_path($0));
use StandIn qw(read_props);

my %probe = read_props($ARGV[0]) or die "Cannot read the probe's properties $ARGV[0]\n";
my %array = read_props(dirname(abs_path($0)) . "/array/$probe{SVPIP}.properties")
	or die "No stand-in array answers at $probe{SVPIP}\n";
my $folder = join('/', $probe{RootDrive} // 'C:', $probe{SiteName}, "svp_$probe{SVPIP}",
	$probe{ConfigFolderName} // 'conf', strftime('%Y%m%d%H%M%S', localtime));

make_path($folder);
open(my $out, '>', "$folder/configuration_$array{SerialNumber}.txt") or die "Cannot write in $folder: $!\n";
print $out "SVP=$probe{SVPIP}\nSerialNumber=$array{SerialNumber}\nMicroVersion=$array{MicroVersion}\n";
print $out "$array{$_}\n" for sort grep { /^Config\./ } keys %array;
close $out;
rename($folder, "$folder.DONE") or die "Cannot rename $folder: $!\n";
