package StandIn;
# Helper of the stand-in SVP runtime scripts (see README): reads a Java properties file.
use strict;
use warnings;
use Exporter qw(import);
our @EXPORT_OK = qw(read_props);

# The key=value pairs of the file (comments skipped, backslash escapes undone), or an empty list
# when it cannot be read.
sub read_props {
	my ($file) = @_;
	open(my $in, '<', $file) or return ();
	my %props;
	while (my $line = <$in>) {
		next if $line =~ /^\s*[#!]/;
		$props{$1} = $2 if $line =~ /^\s*([^=:\s]+)\s*[=:]\s*(.*?)\s*$/;
	}
	close $in;
	s/\\(.)/$1/g for values %props;
	return %props;
}

1;
