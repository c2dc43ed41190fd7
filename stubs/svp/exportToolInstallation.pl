#!/usr/bin/perl
# Stand-in for the export tool installer of the SVP runtime (see README).
# Usage: exportToolInstallation.pl FLAG STORAGETYPE IP USER PASSWORD MICROVERSION EXPORTFILE
# FLAG 1 unpacks EXPORTFILE (a tar archive holding VERSION and the tool's files) into
# export_MICROVERSION/ and adds MICROVERSION to StorageMainVersion.txt; FLAG 0 needs that folder.
# Then checks the credentials against the stand-in array array/IP.properties, writes this SVP's
# command file (IP in its name) into the folder, and exportToolVersion.txt with the tool's version.
# On failure writes Error:KEY[=arg[=arg]] to exportToolErrorfile.txt and exits 1.
use strict;
use warnings;
use Cwd qw(abs_path);
use File::Basename qw(dirname);
use File::Temp qw(tempdir);
use lib dirname(abs_path($0));
use StandIn qw(read_props);

chdir dirname(abs_path($0)) or die "Cannot enter the runtime folder: $!\n";
my ($flag, $type, $ip, $user, $password, $micro, $file) = @ARGV;

sub fail {
	open(my $out, '>', 'exportToolErrorfile.txt') or die "Cannot write the error file: $!\n";
	print $out "Error:$_[0]\n";
	close $out;
	exit 1;
}

sub first_line {
	open(my $in, '<', $_[0]) or return '';
	my $line = <$in> // '';
	chomp $line;
	return $line;
}

my %array = read_props("array/$ip.properties") or fail("PADUR_NO_STORAGE_FOUND_AT_%S=$ip");
fail('PADUR_INVALID_USERNAME_OR_PASSWORD') unless $user eq $array{User} && $password eq $array{Password};

my $folder = "export_$micro";
if ($flag) {
	my $unpacked = tempdir(CLEANUP => 1);
	system('tar', '-xf', $file, '-C', $unpacked) == 0 && first_line("$unpacked/VERSION") ne ''
		or fail('PADUR_EXPORT_TOOL_PACKAGE_IS_NOT_VALID');
	my $version = first_line("$unpacked/VERSION");
	fail("PADUR_EXPORT_TOOL_VERSION_%S_DOES_NOT_MATCH_MICRO_VERSION_%S=$version=$micro") unless $version eq $micro;
	mkdir $folder;
	system('cp', '-r', "$unpacked/.", $folder) == 0 or fail('PADUR_EXPORT_TOOL_PACKAGE_IS_NOT_VALID');
	open(my $versions, '>>', 'StorageMainVersion.txt') or die "Cannot write StorageMainVersion.txt: $!\n";
	print $versions "$micro\n";
	close $versions;
} elsif (!-d $folder) {
	fail("PADUR_EXPORT_TOOL_IS_NOT_INSTALLED_FOR_%S=$micro");
}

open(my $command, '>', "$folder/command_$ip.txt") or die "Cannot write the command file: $!\n";
print $command "svp $ip\ndkc $array{SerialNumber}\ntype $type\nlogin $user\n";
close $command;
open(my $out, '>', 'exportToolVersion.txt') or die "Cannot write exportToolVersion.txt: $!\n";
print $out 'Version:' . first_line("$folder/VERSION") . "\n";
close $out;
unlink 'exportToolErrorfile.txt';
