package udk.android.reader.view.pdf;

import udk.android.util.AssignChecker;

/**
 * Reloads a page's columns and fits to the one at a fixed index. An index out of range leaves no
 * current column, so the mode is switched off.
 */
final class ColumnLoadThread extends Thread {

    private TextSelectionService service;
    private int page;
    private int index;

    ColumnLoadThread(TextSelectionService service, int pageNumber, int columnIndex) {
        super();
        
        this.service = service;
        this.page = pageNumber;
        this.index = columnIndex;

    }

    /**
     * 지정한 페이지의 컬럼 목록을 읽어 해당 인덱스의 컬럼에 맞춘다.
     * 맞출 컬럼이 없으면 컬럼 맞춤 모드를 해제한다.
     */
    public final void run() {

        synchronized (service.lock) {

            // The reload is unconditional and ignores the columnPage cache.
            service.columns = service.pdf.getTextColumnListSL(page);
            service.columnPage = page;

            if (!AssignChecker.isEmpty(service.columns) && service.columns.size() > index) {

                // 인덱스에 해당하는 컬럼을 현재 컬럼으로 설정한다.
                service.currentColumn = service.columns.get(index);
                service.columnIndex = index;

            } else {

                service.currentColumn = null;
            }

        }

        // 로딩이 끝났으니 화면에서 로딩화면을 삭제해줘야 함.
        service.notifyLoadingEnd();

        // 현재 컬럼에 맞춘다.
        if (service.fitColumn(page)) {

            if (!service.isColumnFitActive()) {
                service.setColumnFitMode(true);
            }
        } else {

            service.setColumnFitMode(false);

        }

    }

}
