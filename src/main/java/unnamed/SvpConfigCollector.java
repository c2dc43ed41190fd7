/*
 * Runs a Perl generator that writes SVP configuration data, waits for its first output, then
 * installs a cron entry that reruns the generator every four hours. It then polls once a minute
 * and packages each finished ".DONE" subfolder of the config folder into a zip, encrypted by
 * default. The zip goes to rootDrive/data, together with a one-line catalog file. run() drives
 * everything, and initPaths must come first, because propFilePath, configFolder, the zip names and
 * the cron file name are all built from the fields it sets. The loop ends on a shutdown request or
 * an invalid license; after that the cron entry is removed from /etc/cron.d and one last packaging
 * pass runs.
 */
package unnamed;

import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class SvpConfigCollector extends CollectorBase {
    private String rootDrive = "";
    private String siteName = "";
    private String svpIp = "";
    private String propFilePath = "";
    private String configFolder = "";
    private String version = "10";
    /**
     * Seconds, not minutes: 240 * 60 = 14400 s, which is four hours. initPaths replaces it with
     * FullSnapshotInterval, whose fallback is 20, meaning 20 seconds.
     */
    private int fullSnapshotInterval = 240 * 60;
    /**
     * Only runConfDataGenerator sets this true, after it has seen the config folder become
     * non-empty; run() reads it to log a failed first collection.
     */
    private boolean firstConfCollected = false;

    private ProbeSettings settings;
    private ProbeConfig probeConfig;

    /**
     * Leaves probeConfig null, and that null is passed unchanged to every status, start-time and
     * license call made by run().
     */
    public SvpConfigCollector(ProbeSettings settings) {
        this.settings = settings;
    }
    
    public SvpConfigCollector(ProbeSettings settings, ProbeConfig probeConfig) {
        this.settings = settings;
        this.probeConfig = probeConfig;
    }

    @Override
    public void run() { 
        try {
            
            updateStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, this.probeConfig);
            
            // Must come before runConfDataGenerator, because the generator is given propFilePath
            // as its only argument, and that field is empty until initPaths sets it.
            initPaths();
            //creating Uraconf files
            runConfDataGenerator();
            
            // Same path that zipAndCleanup rebuilds as tempFolder; each .DONE folder is copied in
            // here, zipped, and the folder is then deleted.
            String tempDir = configFolder + "/" + "temp";
            
            // runConfDataGenerator either returns after a non-zero exit or an exception with this
            // flag still false, or it blocks until the flag is true, so this log fires only on the
            // failure paths.
            if(false == firstConfCollected) {
                logConf(LogEvent.ERROR, "First Time conf data Collection failed");
            }
            
            //create cron file
            createCronFile();
            
            //when probe creates first time conf file is created after this the file will be created regularly, and here we write start time
            writeStartTime(new Date(), this.probeConfig);
            
            updateStatus("PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", false, this.probeConfig);
            
            // The interval is multiplied by 1000 in int arithmetic before being added to the long
            // timestamp; for example, 20 gives a deadline 20000 ms away.
            long nextTime = new Date().getTime() + (fullSnapshotInterval * 1000);
            Date snapStartTime = new Date();
            
            updateStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, this.probeConfig);
            
            while(false == isShutdownRequested()) {
                try {
                    // Runs on every pass, licensed or not, so the stored snapshot window keeps its
                    // current start time and length.
                    writeSnapshotInterval(snapStartTime, fullSnapshotInterval, this.probeConfig);
                    if(ProbeController.getInstance().isLicenseValid(this.probeConfig)) {
                        // When the deadline has passed, a new snapshot window starts: the start
                        // time is rewritten and the next deadline moves one full interval forward
                        // from now.
                        if (new Date().getTime() >= nextTime) {
                            
                            updateStatus("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, this.probeConfig);
                            
                            //Write Start time of probe
                            writeStartTime(new Date(), this.probeConfig);
                            snapStartTime = new Date();
                            nextTime = new Date().getTime() + (fullSnapshotInterval * 1000);
                        }
                        
                        // File.listFiles returns null when the folder is missing; the resulting
                        // exception goes to the inner catch, which logs it, sleeps and retries.
                        File[] files = new File(configFolder).listFiles();
                        if(files.length > 0) {
                            // Any entry triggers a pass, including the temp folder or unfinished
                            // output; zipAndCleanup itself picks out the ".DONE" directories.
                            zipAndCleanup(configFolder, tempDir);
                        }
                        
                        // One-minute poll, which is also the longest delay before a shutdown
                        // request is noticed at the loop condition.
                        Thread.sleep(1 * 60 * 1000);
                    } else {
                        updateStatus("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", false, this.probeConfig);
                        //Configured Runtime of this probe is end. Thus shutting down this probe gracefully.
                        logConf(LogEvent.SHUTDOWN, "Configured run-time is over. Stopping now.");
                    
                        // Leaves the loop without sleeping, so cron removal and the final
                        // packaging pass below run at once.
                        break;
                    }
                } catch (Exception e) {
                    AppLogger.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S",
                            this.siteName, this.svpIp, ProbeSettings.getStackTrace(e));
                    // An exception waits out the same one-minute sleep before the next iteration.
                    Thread.sleep(1 * 60 * 1000);
                    continue;
                }
            }
            
            updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, this.probeConfig);
            
            // Removing the cron entry before the last pass stops new scheduled generator runs from
            // adding folders after this point.
            deleteCronFile();
            
            /* At the end of this loop config folder will have some remaining files which are not processed because of shutdown */
            if (new File(configFolder).listFiles().length > 0) {
            	zipAndCleanup(configFolder, tempDir);
            }
            
            updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, this.probeConfig);

        } catch (Exception e) {
            
            updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", true, this.probeConfig);
            
            AppLogger.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S",
                    this.siteName, this.svpIp, ProbeSettings.getStackTrace(e));
            System.err.println("Exception found. Msg = (" + e.getMessage() + ").");
        }
    }
    
    
    
    
    
    
    private void initPaths() {
        try {
            this.rootDrive = this.settings.getPerfConfigVal("RootDrive", "C:");
            logConf(LogEvent.INFO, "Probe Workspace = (" + rootDrive + ").");

            // Read site name. Store it for later use.
            this.siteName = this.settings.getPerfConfigVal("SiteName", "");
            logConf(LogEvent.INFO, "Site name = [" + siteName + "].");

            // Read Full Snapshot Interval. Store it for later use.
            this.fullSnapshotInterval = Integer.parseInt(this.settings.getPerfConfigVal("FullSnapshotInterval", "20"));
            logConf(LogEvent.INFO, "Full snapshot interval = [" + fullSnapshotInterval + "].");

            // The null check keeps the field's own default if the settings lookup returns null
            // despite the "10" fallback.
            version = settings.getPerfConfigVal("Version", "10") != null ? settings.getPerfConfigVal("Version", "10") : version;
            logConf(LogEvent.INFO, "Probe version = [" + version + "].");

            // Read svp ip. Store it for later use.
            this.svpIp = this.settings.getPerfConfigVal("SVPIP", "");
            logConf(LogEvent.INFO, "SVP IP = [" + svpIp + "].");

            // Generate propfile path.
            File folder = FileLocations.getProbeConfigFolder();
            // For example, with siteName "A" and svpIp "B" this gives <probe config
            // folder>/SVP_A_B.properties, the file passed to the Perl generator.
            propFilePath = folder.getAbsolutePath() + File.separator + "SVP_" + siteName + "_" + svpIp + ".properties";
            logConf(LogEvent.INFO, "Prop file path  = [" + propFilePath + "].");

            // ConfigFolder path
            String configFolderName = this.settings.getPerfConfigVal("ConfigFolderName", "conf");
            // For example, with RootDrive "C:", siteName "A", svpIp "B" and the default name, this
            // gives "C:/A/svp_B/conf".
            configFolder = rootDrive + "/" + siteName + "/svp_" + svpIp + "/" + configFolderName;
            logConf(LogEvent.INFO, "Config folder path = [" + configFolder + "].");

            // Created up front so that the listFiles calls in run() and runConfDataGenerator see a
            // directory rather than null.
            new File(configFolder).mkdirs();
        } catch (Exception e) {
            AppLogger.trace(e, "Exception raised: [%s].", e.getMessage());
        }
    }
    
    
 // Creates SVP configuration files by calling the "svpConfDataGenerator.pl" perl file.
    public void runConfDataGenerator() {
        // Preparing the command to execute
         String uraConfRunPath = AppProperties.get("SVP.runtime.location");
         // Built only for logging; the process itself is started with separate arguments and no
         // shell, so spaces in a path do not split it.
         String command = "perl  " + uraConfRunPath + "/" + "svpConfDataGenerator.pl" + " " + propFilePath;
        logConf(LogEvent.INFO, "Executing command: " + command);
        
        try {
            // Executing the command on terminal
            if(false == (0 == runProcess("perl", uraConfRunPath + "/" + "svpConfDataGenerator.pl", propFilePath))) {
                
                firstConfCollected = false;
                
                updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", false, this.probeConfig);
                logConf(LogEvent.ERROR, "Error while executing the command. Command: " + command );
            } else {
                logConf(LogEvent.INFO, "Successfully executed the command. Command: " + command);
                
                updateStatus("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, this.probeConfig);
                
                String tempDir = configFolder + "/" + "temp";
                // Spins without sleeping until the config folder holds any entry; the first
                // non-empty listing sets the flag even if zipAndCleanup found no ".DONE" folder to
                // package.
                while(false == firstConfCollected) {
                    if(new File(configFolder).listFiles().length > 0) {
                        zipAndCleanup(configFolder, tempDir);
                        logConf(LogEvent.INFO, "First Conf data collected at time. Time: " + new Date());
                        firstConfCollected = true;
                    }
                }
            }
        } catch(Exception e) {
            // Reached on a failed start, an interrupted wait or a failed packaging pass;
            // firstConfCollected keeps whatever value it had.
            updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", false, this.probeConfig);
            AppLogger.trace(e, "Exception raised: Message", e.getMessage());
        }
    }
    
    
    /*
     * Prepares raw configuration files data received from SVP
     * 
     * */
    
    private void zipAndCleanup(String configFolder, String tempDir) throws Exception {
        logConf(LogEvent.TRACE, "enter in do zip and cleanup " + this.siteName + this.svpIp);
        
        String tempFolder = configFolder + "/" + "temp";
        
        // All final data are here.
        String finalDataFolder = this.rootDrive + "/data";
        logConf(LogEvent.TRACE, "Final Data Folder........ " + finalDataFolder);
        
        configFolder = nullToEmpty(configFolder);
        
        // nullToEmpty returns the literal "" for null, and this identity comparison matches that
        // literal, so a null folder stops here.
        if (configFolder == "") {
            logConf(LogEvent.TRACE, "Empty value received for " + configFolder + " varaible");
            return;
        }
        
        boolean zipSuccess = false;
        File configDir = new File(configFolder);
        // List all the subfolders
        File[] folders = configDir.listFiles();
        // A missing folder makes listFiles return null, and the exception from this line
        // propagates to the caller.
        logConf(LogEvent.TRACE, "No of files: " + folders.length);
        
        
        for (File folder: folders) {
            logConf(LogEvent.TRACE, "Folder path: " + folder);
            
            // Cleared for every entry and set true only after the whole listing is processed, so
            // the early return on a copy failure leaves the collector marked unfinished.
            markFinished(false);
            
            if (folder.isDirectory() && folder.getName().endsWith(".DONE")) {
                // Copying the file into a tempFolder for processing
                String path = folder.getAbsolutePath();
                // Strips from the first ".DONE" onward; for example, "snap1.DONE" becomes
                // "<configFolder>/temp/snap1".
                String destname = folder.getName().substring(0, folder.getName().indexOf(".DONE"));
                destname = tempFolder + "/" + destname;
                // On a copy failure the method returns, so this and all later folders are left in
                // place for the next pass.
                if(!copyDirectory(path, destname)) {
                    logConf(LogEvent.TRACE, "Error while copying directory. Source Dir: " + folder.getAbsolutePath() + ", Destination Dir: " + tempFolder + "/" + folder.getName());
                    return;
                }

                // Zip the file into a zip file.
                zipSuccess = false;
                // For example, destname ".../temp/snap1" gives "Confsnap1_<encoded
                // site_svp>_SVP.zip", written under rootDrive/siteName/svp_svpIp.
                String zipFileName = "Conf" + destname.substring(destname.lastIndexOf("/") + 1) + "_" + CryptoUtil.encodeName(this.siteName + "_" + this.svpIp) + "_SVP.zip";
                String localZipPath = this.rootDrive+"/"+this.siteName+"/"+"svp_"+this.svpIp;
                try {
                    logConf(LogEvent.TRACE, "Zipping " + tempDir + " into " + zipFileName);
                    // Zips the whole temp folder, not only destname, so anything still left there
                    // from an earlier failed pass goes into this zip too.
                    ProbeSettings.zipDirectory(localZipPath + "/" + zipFileName, tempDir, true);
                    zipSuccess = true;
                } catch (Exception e) {
                    AppLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_%S_WHILE_ZIPPING", this.siteName,
                            this.svpIp, e.toString());
                }
                
                // Moving the zip file to final folder
                if(zipSuccess) {
                    new File(finalDataFolder).mkdirs();

                    // With the default true, the plain zip is replaced by an ".enc" file, and
                    // zipFileName is renamed so the move and the catalog refer to the encrypted
                    // file.
                    if (AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
                        CryptoUtil.encryptFile(localZipPath + "/" + zipFileName, localZipPath + "/" + zipFileName + ".enc");
                        
                        // Delete the unencrypted file.
                        File zipFile = new File(localZipPath + "/" + zipFileName);
                        zipFile.delete();
                    
                        zipFileName = zipFileName + ".enc";
                    }
                
                    FileMover.moveFile(localZipPath + "/" + zipFileName, finalDataFolder + "/" + zipFileName);
                    logConf(LogEvent.TRACE, "Copied (" + localZipPath + "/" + zipFileName + ") file into (" + finalDataFolder + ").");
                    
                    // Delete the original file.
                    File zipFile = new File(localZipPath + "/" + zipFileName);
                    zipFile.delete();
                    logConf(LogEvent.TRACE, "Deleted (" + localZipPath + "/" + zipFileName + ").");
                    
                    // For example, "ListOfFilessnap1_<encoded>_SVP_Conf.raw.txt", holding just the
                    // zip's file name; it is written after the move, so the data file is in place
                    // before its catalog.
                    String catalogFileNameFs = finalDataFolder + "/ListOfFiles" + destname.substring(destname.lastIndexOf("/") + 1) + "_" + CryptoUtil.encodeName(this.siteName + "_" + this.svpIp) + "_SVP_Conf.raw.txt";
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(catalogFileNameFs))) {
                        logConf(LogEvent.TRACE, "Created catalog file = (" + catalogFileNameFs + ").");
                        
                        writer.write(zipFileName);
                        writer.newLine();
                    }
                    
                    // Removing the store folder after copying to no processing folder.
                    logConf(LogEvent.TRACE, "doZipCleanup: deleting " + tempFolder);
                    
                    // Deleting subfolder
                    if(!deleteRecursively(folder)) {
                        logConf(LogEvent.ERROR, "Error in deleting directory. Directory: " + folder);
                    }
                    
                    // Clearing temp keeps the next folder's zip from containing this folder's
                    // copy.
                    if(!deleteRecursively(new File(tempFolder))) {
                        logConf(LogEvent.ERROR, "Error in deleting directory. Directory: " + tempFolder);
                    }
                    
                    // As we create conf files at each interval, we also write interval time in a file.
                    writeStartTime(new Date(), this.probeConfig);
                    
                    Thread.sleep(1000);
                }
            }
        }
        
        markFinished(true);
    }
    
    /**
     * Recursive copy that stops at the first failing child and returns false; what was already
     * copied stays at the destination.
     */
    private boolean copyDirectory(String _sourceDir, String _destDir) {
        
        _destDir = nullToEmpty(_destDir);
        // Same literal-identity check as in zipAndCleanup: only a null argument, mapped to "", is
        // rejected here.
        if(_destDir == "") {
            logConf(LogEvent.ERROR, "Empty parameter received: _destDir");
            return false;
        }
        
        _sourceDir = nullToEmpty(_sourceDir);
        if(_sourceDir == "") {
            logConf(LogEvent.ERROR, "Empty parameter received: _srcDir");
            return false;
        }
        
        // Creating the destination directory if doesn't exist
        if(!new File(_destDir).exists()) {
            new File(_destDir).mkdirs();
        }
        
        // List the files within the source directory
        File sourceDir = new File(_sourceDir);
        File[] children = sourceDir.listFiles();
        
        for(File file : children) {
            String filename = file.getName();
            
            File destFile = new File(_destDir, filename);
            
            // If the entry is a directory
            if(file.isDirectory()) {
                String sourcedir = file.getAbsolutePath();
                String destdir = destFile.getAbsolutePath();
                if(copyDirectory(sourcedir, destdir) == false) {
                    logConf(LogEvent.ERROR, "Failed in copying directory. Source directory: " + file.getAbsolutePath() + ", Destination directory: " + destFile.getAbsolutePath());
                    return false;
                }
            } else {
                // If it is a file
                if(copyFile(file, destFile) == false) {
                    logConf(LogEvent.ERROR, "Failed in copying File. Source File: " + file.getPath() + "/" + file.getName() + ", Destination File: " + destFile.getPath() + "/" + destFile.getName());
                    return false;
                }
            }
        }
        logConf(LogEvent.TRACE, "Succesfully copyied directory. Source Directory: " + _sourceDir + ", Destination Directory: " + _destDir);
        return true;
    }
    
    /**
     * This method copies the contents of the specified source file to the
     * specified destination file. If the destination file exists, then this
     * method overwrites it.
     *
     * @param sourceFile the file to copy from.
     * @param destFile the file to copy to.
     * @return true if the copy succeeded, false otherwise.
     */
    public boolean copyFile(File sourceFile, File destFile) {
        
        if(null == sourceFile) {
            logConf(LogEvent.INFO, "Empty paranmeter received. Parameter: sourceFile");
            return false;
        }
        
        if(null == destFile) {
            logConf(LogEvent.INFO, "Empty paranmeter received. Parameter: destFile");
            return false;
        }

        InputStream fis = null;
        OutputStream fos = null;
        try {
            if(false == destFile.exists()) {
                // FileOutputStream below creates or truncates the file anyway, so an existing
                // destination is overwritten from its first byte.
                destFile.createNewFile();
            }
            
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and with a non-empty buffer it returns at least
            // one byte otherwise, so this loop copies the whole file.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            logConf(LogEvent.INFO, "Successfully file copyied. Source File: " + sourceFile.getAbsolutePath() + " Destination file: " + destFile.getAbsolutePath());
            // The finally block still runs after this return, closing both streams.
            return true;
            
        } catch(Exception e) {
            AppLogger.trace(e, "Exception raised: Message", e.getMessage());
        } finally {
            try {
                fis.close();
                fos.close();
            } catch(Exception e) {
                AppLogger.trace(e, "Exception raised: Message", e.getMessage());
            }
        }
        return false;
    }
    
    /**
     * Depth-first: children are deleted before the directory itself. A failing child is logged but
     * does not stop its siblings, and the result reflects only the final delete, which fails while
     * any child remains.
     */
    private boolean deleteRecursively(File file) {

        if(file.isDirectory()) {
            String[] files = file.list();
            for(int i =0; i < files.length; i++) {
                boolean success = deleteRecursively(new File(file, files[i]));

                if(!success) {
                    AppLogger.log("PRBLE_[%S]_[%S]_[%S]_COULDN'T_DELETE_%S", this.siteName, this.svpIp, file.getName());
                }
            }
        }
        logConf(LogEvent.INFO, "Deleting " + file);
        return file.delete();
    }
    
    
    private String nullToEmpty(String _param) {
        if(_param == null) {
            return "";
        }
        return _param;
    }
    
    /**
     * Merges stderr into stdout and drains it to the end before waitFor, so the child cannot block
     * on a full output pipe; returns the exit status.
     */
    private int runProcess(String... args) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(args);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        InputStream in = process.getInputStream();
        try {
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                // discard output
            }
        } finally {
            in.close();
        }
        return process.waitFor();
    }
    
    /**
     * Wraps the value in single quotes for the shell that cron starts. Each quote becomes '\''
     * (close, escaped quote, reopen), and % is escaped because cron treats a bare % in the command
     * field as a newline; for example, a'b%c becomes 'a'\''b\%c'.
     */
    private String cronQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''").replace("%", "\\%") + "'";
    }
    
    private boolean hasLineBreak(String value) {
        // A line break inside a path would end the crontab line and begin a new entry, so such
        // paths are rejected before the file is written.
        return value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0);
    }
    
    /**
     * Writes the entry to /tmp as this process, then changeCronOwnership hands it to root and
     * moves it into /etc/cron.d, where deleteCronFile later removes it.
     */
    private void createCronFile() {
        // Creating program directory 
        String localCronPath = "/tmp";
        
        String uraConfRunPath = AppProperties.get("SVP.runtime.location");
        
        // Creating program name.
        String fileName = "svpConfDataGenerator_" + svpIp + ".cron";
        String fileNameWithPath = localCronPath + "/" + fileName;
        
        File outFile = new File(fileNameWithPath);
        
        try {
            // Creating cron file directory if haven't
            new File(localCronPath).mkdirs();
            
            // If .cron file exiss, it will delete the file 
            if(true == outFile.exists()) {
                // A stale file that cannot be deleted aborts creation, so an older entry is never
                // half-overwritten.
                if(false == outFile.delete()) {
                    logConf(LogEvent.TRACE, "Failed in deleting the Cron file. File Name: [" + fileName + "]");
                    return;
                }
                logConf(LogEvent.TRACE, "Cron file deleted. File Name: [" + fileName + "]");
            }
        } catch(Exception e) {
            AppLogger.trace(e, "Exception raised. Message: [%s]", e.getMessage());
            
        }
        
        if (hasLineBreak(uraConfRunPath) || hasLineBreak(propFilePath)) {
            logConf(LogEvent.ERROR, "Invalid path for cron entry. File Name: [" + fileName + "]");
            return;
        }
        
        BufferedWriter out = null;
        // Writing the content to the crontab file
        try {
            // .cron file creation
            out = new BufferedWriter(new FileWriter(outFile));
            out.write("# This file contains crontab entries for generating Configuration data for a specific SVP.");
            out.newLine();
            out.write("# It is created into /etc/cron.d at the time of SVP Probe creation.");
            out.newLine();
            out.newLine();
            out.write("# Path to executable programs.");
            out.newLine();
            // PATH variable need to be declared before executing a command using cron file  
            out.write("PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
            out.newLine();
            out.newLine();
            out.write("# Run svpConfDataGenerator.pl script after every 4 hours (240 minutes) to generate the SVP Configuration data.");
            out.newLine();
            out.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
            out.newLine();
            out.newLine();
            // Minute 0 of every fourth hour, run as svcuser. If the runtime directory is missing
            // the job exits quietly, and the generator's output is discarded.
            out.write("0 */4 * * *   svcuser   Dir=" + cronQuote(uraConfRunPath) + "; test -d \"$Dir\" || exit 0; cd \"$Dir\" && perl svpConfDataGenerator.pl" + " " + cronQuote(propFilePath) + "> /dev/null 2>&1 || exit 0");
            out.newLine();
            out.flush();
        } catch(Exception e) {
            // A cron file that could not be written is not moved into /etc/cron.d.
            AppLogger.trace(e, "Exception raised. Message: [%s]", e.getMessage());
            return;
        } finally {
            try {
                if(out != null) out.close();
            } catch(Exception e) {
                AppLogger.trace(e, "Exception raised. Message: [%s]", e.getMessage());
            }
        }
        
        // Reached only after the file was fully written and closed; every failure above returns
        // before this.
        changeCronOwnership(localCronPath, fileName);
        
        logConf(LogEvent.INFO, "SVP configuration cron file. Location: = " + localCronPath + ". File name: " + fileName);
    }
    
    private void deleteCronFile() {
        // Creating program directory 
        String localCronPath = "/etc/cron.d";
        
        // Creating program name.
        String fileName = "svpConfDataGenerator_" + svpIp + ".cron";
        String fileNameWithPath = localCronPath + "/" + fileName;
        File outFile = null;
        
        logConf(LogEvent.ERROR, "In deleteCronFiles() " + fileNameWithPath);
        
        try {
            logConf(LogEvent.TRACE, "Attempting to delete configuration cron file. File: " + fileNameWithPath);
            
            outFile = new File(fileNameWithPath);
            
            // If .cron file exiss, it will delete the file; it is root's after the sudo mv, so
            // it is deleted through sudo too.
            if(true == outFile.exists()) {
                if(0 != runProcess("sudo", "rm", fileNameWithPath)) {
                    logConf(LogEvent.ERROR, "Error while deleting cron file. File: " + fileNameWithPath);
                    return;
                }
                logConf(LogEvent.TRACE, "Cron file deleted. File: " + fileNameWithPath);
            } else {
                logConf(LogEvent.TRACE, "Cron file not exist. File: " + fileNameWithPath);
            }
        } catch(Exception e) {
            AppLogger.trace(e, "Exception raised. Message: [%s]", e.getMessage());
        }

    }
    
    /**
     * Runs chown, chgrp, chmod 644 and then mv into /etc/cron.d, each through sudo. A failed step
     * is logged but does not stop the later ones, so the move is attempted even if the ownership
     * change failed.
     */
    private void changeCronOwnership(String _filePath, String _fileName) {
        
        _filePath = nullToEmpty(_filePath);
        _fileName = nullToEmpty(_fileName);
        // Same literal-identity check as elsewhere: a null argument, mapped to "", stops the
        // method before any sudo command runs.
        if(_filePath == "" || _fileName == "") {
            logConf(LogEvent.ERROR, "Insufficient data. Error in changing Owner and Group of file. File path: " + _filePath + ", File Name: " + _fileName);
            return;
        }
        
        try {
            String target = _filePath + "/" + _fileName;
            String command = "sudo chown root " + target;
            
            logConf(LogEvent.INFO, "Executing command: " + command);
            if(false == (0 == (runProcess("sudo", "chown", "root", target)))) {
                logConf(LogEvent.ERROR, "Error in executing the command. Command: " + command );
            } else {
                logConf(LogEvent.INFO, "Successfully executed the command: Command: " + command );
            }

            command = "sudo chgrp root " + target;
            
            logConf(LogEvent.INFO, "Executing command: " + command);
            if (false == (0 == (runProcess("sudo", "chgrp", "root", target)))) {
                logConf(LogEvent.ERROR, "Error in executing the command. Command: " + command );
            } else {
                logConf(LogEvent.INFO, "Successfully executed the command: Command: " + command );
            }
            
            command = "sudo chmod 644 " + target;
            
            logConf(LogEvent.INFO, "Executing command: " + command);
            // Mode 644 leaves the entry writable only by its owner; cron.d entries are generally
            // expected to be root-owned and not writable by others.
            if(false == (0 == (runProcess("sudo", "chmod", "644", target)))) {
                logConf(LogEvent.ERROR, "Error in executing the command. Command: " + command);
            } else {
                logConf(LogEvent.INFO, "Successfully executed the command. Command: " + command);
            }

            command = "sudo mv " + target + " /etc/cron.d";
            logConf(LogEvent.INFO, "Executing command: " + command);
            if (false == (0 == (runProcess("sudo", "mv", target, "/etc/cron.d")))) {
                logConf(LogEvent.ERROR, "Error in executing the command. Command: " + command);
            } else {
                logConf(LogEvent.INFO, "Successfully executed the command: Command: " + command);
            }
        } catch(Exception e) {
            AppLogger.trace(e, "Exception raised. Message: [%s]", e.getMessage());
        }
    }
    
    private void logConf(LogEvent _event, String _log) {
        // Every configuration log line is tagged with the site name and SVP IP, which stay empty
        // until initPaths has run.
        AppLogger.log(LogCategory.CONF, _event, "[%s] [%s] [Conf]%s", this.siteName, this.svpIp, _log);
    }
    
    @Override
    public void onShutdownRequest() {
        AppLogger.log("PRBLI_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._CONFIGURATION_THREAD_IS_GOING_TO_SHUTDOWN.", this.siteName, this.svpIp);
    }

    @Override
    public void setShutdownRequested() {
        AppLogger.log("PRBLI_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().", this.siteName, this.svpIp);
        // The loop in run() reads this flag through isShutdownRequested, so it stops within one
        // sleep period, about a minute, or at once if the flag is set during a pass.
        shutdownRequested = true;
    }

    @Override
    public boolean isShutdownRequested() {
        return shutdownRequested;
    }

    @Override
    public void markFinished(boolean result) {
        finished = result;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
    
    @Override
	public ProbeSetup adapt(ProbeSettings probeSettings, ProbeConfig probeConfig) {
		// Ignores both arguments and returns this instance unchanged.
		return this;
	}
}
