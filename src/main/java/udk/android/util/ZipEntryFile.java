package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Presents a zip file as a File tree; the root has null entryName and null parent, children are
 * entries keyed by path.
 */
public class  ZipEntryFile extends File {
    
    /*
    * 클래스에서 사용되는 중요한 변수는 다음과 같다
    *  - zipFile => Zip파일
    *  - entryName => 조작에 필요함.
    *     first parson 이 아닌것의 엔트리네임 = zip file 내부 경로수준
    *     entryName == null 인경우 zip파일의 최상위 경로
    *  - parent => 상태변수
    *     - entryName == null 이면서 parent == null인 경우만 rootDirectory. 다른 경우는 없다.
    */
    
    private static final long   serialVersionUID    = -2832955109045587329L;
    private static final String ZIP_SEPARATOR       = "/";
    
    private ZipEntryFile        parent;            // ROOT DIRECTORY의 경우 NULL로 유지되어야 함.
    private int                 sortMethod;
    private ZipFile             zipFile;
    private List<ZipEntryFile>  children;
    private String              entryName;            // ZipFile 기준, first person, 즉 ZipFile 내부의 최상위는 NULL.
    
    public ZipEntryFile(ZipFile zipFile){
        super(zipFile.getName());
        this.zipFile = zipFile;
        this.children = new ArrayList<ZipEntryFile>();
        this.sortMethod = 1;
        
        initZipEntryTree();
    }
    
    /**
     * The super path is "zipName!entryName", matching getAbsolutePath for non-root nodes.
     */
    private ZipEntryFile(ZipFile zipFile, String entryName){
        super(zipFile.getName() + "!" + entryName);        // 부모패스 설정용, this.parent를 사용할 수 없고 이 생성자 내부에서 처리만 가능.
        this.zipFile = zipFile;
        this.children = new ArrayList<ZipEntryFile>();
        this.entryName = entryName;
        this.sortMethod = 1;
    }
    
    private void initZipEntry(String entryName){
        
        // Directory entries end with "/"; trimming lets "a/b/" and "a/b" map to the same node.
        entryName = entryName.replaceAll("/$", "");        // zip name 마지막 char '/'로 끝나는 경우 제거.
        
        ZipEntryFile current = this;
        // Entries may appear in any order, so an entry created earlier as an implied parent is not
        // added twice.
        if(this.find(entryName) == null){        // 아직 없으면, this.find로 this.entryName 비교도 있음.
            
            // 부모 엔트리명 가져와서 부모 존재여부 확인
            int index = entryName.lastIndexOf(ZIP_SEPARATOR);
            // Missing parents are built recursively first; "a/b/c" with nothing known creates "a",
            // then "a/b", then attaches "c".
            if(index >= 0){
                String parentName = entryName.substring(0, index);
                ZipEntryFile parent = this.find(parentName);
                if (parent == null){
                    initZipEntry(parentName);        // 재귀 처리.
                    parent = this.find(parentName);
                }
                current = parent;
            }
            
            // 부모 하부에 추가.
            ZipEntryFile zipEntryFile = new ZipEntryFile(this.zipFile, entryName);        // 자손 재귀처리시 부모 세팅을 위하여 현재인스턴스가 보유한 zipfile 사용.
            // With no separator the entry hangs directly off this node, which is the root during
            // tree building.
            current.children.add(zipEntryFile);
            zipEntryFile.parent = current;
        }

    }
    
    /*
     * zip entry file tree 정보로 만든다.
     * this.entryName 가 ROOT or zip entry  이해
     */
    private void initZipEntryTree(){
        
        // Runs once from the root constructor; every entry is inserted relative to the root.
        Enumeration e = this.zipFile.entries();        // this ROOT or child여부 관계 없이 최하위 엔드리까지 추출, 하부는 포함하지 않음.
        while (e.hasMoreElements()){                    // ZipFile entries()는 엔트리명-value가 인 map이 아니라 list임.
            ZipEntry zipEntry = (ZipEntry) e.nextElement();
            initZipEntry(zipEntry.getName());
        }
    }
    
    @Override
    public int compareTo (File pathname) {
        return FileSorter.compareTo(this.sortMethod, this, pathname);
    }
    
    /**
     * Depth-first search by full entry name; the root matches null only, and a null argument
     * throws.
     */
    public ZipEntryFile find(String entryName){
        
        ZipEntryFile find = null;
        if(entryName.equals(this.entryName)){
            find = this;
        }else{
            for(ZipEntryFile child : this.children){
                find = child.find(entryName);
                if(find != null){
                    break;
                }
            }
        }
        
        return find;
    }
    
    @Override
    public String getAbsolutePath(){
        String absolutePath = this.zipFile.getName();            // parent(root zip file)의 abolutePath 사용
        if (!this.isRoot()){
            absolutePath += "!" + this.entryName;
        }
        return absolutePath;
    }
    
    public List<ZipEntryFile> getChildren(){
        return this.children;
    }
    
    @Override
    public String getName(){
        String entryName = this.getAbsolutePath();    // 멤버변수로 관리하여도 되나 root에 대한 처리가 필요함. root는 pathName에서 exCode 빼고 반환하면 되나 나머지는 entyName의 nodeName반환이다.
        if(this.isRoot()){
            // The root reports just the zip file name.
            return new File(entryName).getName();
        }else{
            int index = this.entryName.lastIndexOf(ZIP_SEPARATOR);
            if(index >= 0){
                // first parson 경로 존재 => first person 경로 제거한 순수 이름 반환.
                return this.entryName.substring(index + 1);
            }else{
                // first parson 경로 없음 => 이름만 있는 entryName 전체가 이름임.
                return this.entryName;
            }
        }
    }
    
    @Override
    public File getParentFile(){
        return this.isRoot() ? (new File(this.zipFile.getName())).getParentFile() : this.parent;    // root 디렉토리에 대한 하나의 setting 항목은 parent 이고 root인지 아닌지 판단은 여기서 바로 isRoot() 사용하도록 한다.
    }
    
    @Override
    public boolean isDirectory(){
        // Implied parents that have no entry of their own are treated as directories.
        boolean isDirectory = true;                    // root의 경우는 디렉토리. => ROOT의 경우 entryName에 null이 것이 핵심이다.
        
        // root 제외한 경우는 이름이 있는 경우
        if(!AssignChecker.isEmpty(this.entryName)){
        
            // ZipEntry 객체 획득, entryName이 없는 경우 null반환
            ZipEntry zEntry = this.zipFile.getEntry(this.entryName);
            // getEntry uses the trimmed name, so a directory stored as "a/" may be missed here and
            // still count as a directory through the default.
            if(zEntry != null){    // null이면  위에서 true 처리.
                isDirectory = zEntry.isDirectory();
            }
        
        }
        
        return isDirectory;
    }
    
    @Override
    public boolean isFile(){
        return !this.isDirectory();        // 파일중 디렉토리 겸용 가능한 확률이 없다고 가정함.
    }
    
    // entryName 없고 parent 없으면 root
    public boolean isRoot(){
        return this.entryName == null && this.parent == null;
    }
    
    @Override
    public File[] listFiles(){
        return this.listFiles(new FileFilter(){
            @Override
            public boolean accept(File pathname) {
                return true;
            }
        });
    }
    
    @Override
    public File[] listFiles(FileFilter filter){
        
        List<File> files = new ArrayList<File>();
        for(File file : this.children){
            if (filter != null && !filter.accept(file)){
                continue;
            }
            files.add(file);
        }
        // With children present this returns an array; the empty case depends on AssignChecker.
        return AssignChecker.isAssigned(files) ? files.toArray(new File[0]) : null;
    }
    
    @Override
    public File[] listFiles(FilenameFilter filter){
        
        List<File> files = new ArrayList<File>();
        for(File file : this.children){
            if (filter != null && !filter.accept(file, file.getName())){
                continue;
            }
            files.add(file);
        }
        return AssignChecker.isAssigned(files) ? files.toArray(new File[0]) : null;
    }
    
    /*
     * first person root 반환.
     */
    public ZipEntryFile root(){
        // Walks up the parent links until the root is reached.
        return !this.isRoot() ? this.parent.root() : this;
    }
    
    public void setSortMethod(int sortMethod){
        this.sortMethod = sortMethod;
    }
    
}
