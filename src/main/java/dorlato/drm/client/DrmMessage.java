/*
 * Maps a numeric DRM result code to a fixed Korean text for display or logging, through one static
 * lookup with no state. Codes are grouped by hundreds: 1xx cover administrator requests and e-book
 * packaging and registration, 2xx cover client sessions, accounts, transaction tokens and
 * licenses, 3xx cover order, return and product requests, 4xx cover idex service requests, and 500
 * and 99x cover database, parameter and unknown errors.
 */
package dorlato.drm.client;

/**
 * Holds no fields and needs no instance, since its only method is static.
 */
public class DrmMessage {
	
	/**
	 * Returns the text for the given code; a code with no case, such as 103 or 238, leaves the
	 * result as the empty string rather than the code 999 text.
	 */
	public static String getMessage(int code){
		// Starting from the empty string means the caller never receives null, even for an
		// unlisted or negative code.
		String message = "";
		switch(code){
			// Zero is the only success code; every other listed code describes a failure.
			case 0:
				message = "OK";
				break;
			// The 101 to 102 cases cover a wrong administrator ID or password.
			case 101:
				message = "잘못된 관리자 ID 입니다";
				break;
			case 102:
				message = "관리자 비빌번호가 올바르지 않습니다";
				break;
				
			// The 110 to 120 cases reject unsupported e-book types and uploads, including EPUB
			// files whose container.xml or rootfile entry cannot be found.
			case 110:
				message = "지원하지 않는 전자책 타입입니다";
				break;
			case 111:
				message = "전자책 파일 업로드가 진행되지 않았습니다.";
				break;
			case 112:
				message = "epub container.xml 엔트리를 찾을 수 없습니다";
				break;
			case 113:
				message = "epub rootfile 엔트리를 찾을 수 없습니다";
				break;
			case 120:
				message = "전자책 파일 업로드 처리가 유효하지 않습니다";
				break;
				
			// The 130 to 145 cases report encryption and Crypto DRM registration failures, such as
			// a missing policy, a missing source file, or identical source and target paths.
			case 130:
				message = "전자책 파일 암호화에 실패하였습니다";
				break;
			case 131:
				message = "전자책의 DRM 패키지 상태가 유효하지 않습니다";
				break;
				
				
			case 141:
				message = "DRM 정책 정보가 존재하지 않습니다";
				break;
			case 142:
				message = "전자책 소스파일이 존재하지 않습니다";
				break;
			case 143:
				message = "Crypto DRM 쓰기 디렉토리가 올바르지 않습니다";
				break;
			case 144:
				message = "전자책 파일의 소스와 목적 경로가 중복되었습니다";
				break;
			case 145:
				message = "Crypto DRM 등록에 실패하였습니다";
				break;
				
				
			// The 151 to 165 cases cover Rights DRM registration and the administrator checks on a
			// request.
			case 151:
				message = "전자책 ID가 올바르지 않습니다";
				break;
			case 152:
				message = "DRM 정책 정보가 올바르지 않습니다";
				break;
			case 153:
				message = "전자책의 상품 ID 정보가 중복되었습니다";
				break;
			case 154:
				message = "Rights DRM 등록에 실패하였습니다";
				break;
			
			
			case 161:
				message = "요청 정보에 관리자 ID가 존재하지 않습니다";
				break;
			case 162:
				message = "요청 정보에 등록되지 않은 관리자 ID가 참조되어 있습니다";
				break;
			case 163:
				message = "요청 정보의  메세지 검증에 실패하였습니다";
				break;
			case 164:
				message = "해당 관리자는 요청 정보 처리를 위한  권한이 없습니다";
				break;
			case 165:
				message = "요청한 타입의 DRM 정책 정보가 존재하지 않습니다";
				break;
			
				
			// The 201 to 211 cases cover a bad operation, an unencrypted request, an invalid
			// secure channel and key exchange errors.
			case 201:
				message = "유효하지 않은 오퍼레이션입니다";
				break;
			case 202:
				message = "요청 정보가 암호화되지 않았습니다";
				break;
			case 203:
				message = "요청 세션의 보안채널이 유효하지 않습니다";
				break;
			
			
			case 210:
				message = "잘못된 키교환 요청입니다";
				break;
			case 211:
				message = "키교환 요청 정보가 올바르지 않습니다";
				break;
			
			
			// The 220 to 240 cases cover user registration, login, user updates and viewer limits.
			case 220:
				message = "잘못된 사용자 등록 요청 정보입니다";
				break;
			case 221:
				message = "사용자 등록 요청 정보가 올바르지 않습니다";
				break;
			case 222:
				message = "잘못된 사용자 ID 입니다";
				break;
			case 223:
				message = "이미 등록된 사용자 ID 입니다";
				break;
				
			case 230:
				message = "잘못된 로그인 요청 정보입니다";
				break;
			case 231:
				message = "로그인 요청 정보가 올바르지 않습니다";
				break;
			// Code 232 returns the same text as code 222, so the text alone cannot tell
			// registration from login.
			case 232:
				message = "잘못된 사용자 ID 입니다";
				break;
			case 233:
				message = "사용자 비빌번호가 올바르지 않습니다";
				break;
			case 234:
				message = "허용된 뷰어 최대 개수를 초과하였습니다";
				break;
				
			case 235:
				message = "잘못된 사용자 수정 요청 정보입니다";
				break;
			case 236:
				message = "사용자 수정 요청 정보가 올바르지 않습니다";
				break;
			case 237:
				message = "이미 등록된 뷰어가 존재합니다";
				break;
			
			// Code 239 asks the user to log in again because the authentication session was
			// deleted.
			case 239:
				message = "인증 세션 정보가 삭제되었습니다. 다시 로그인하시기 바랍니다";
				break;
			case 240:
				message = "지원하지 않는 조회 조건입니다";
				break;
				
				
			// The 250 to 264 cases check the transaction token, the license and the device during
			// an install or copy.
			case 250:
				message = "거래인증토큰 정보가 필요합니다";
				break;
			case 251:
				message = "거래인증토큰 정보가 올바르지 않습니다";
				break;
			case 252:
				message = "거래인증토큰의 무결성 검증에 실패하였습니다";
				break;
			case 253:
				message = "거래인증토큰의 유효 기간이 만료되었습니다";
				break;
			case 254:
				message = "잘못된 라이센스 번호입니다";
				break;
			case 255:
				message = "사용자 정보가 라이센스의 사용자 정보와 일치하지 않습니다";
				break;
			case 256:
				message = "라이센스 상태가 유효하지 않습니다";
				break;
			case 257:
				message = "전자책 설치의 최대 허용회수를 초과하였습니다";
				break;
			case 258:
				message = "전자책 저장소 접근에 실패하였습니다";
				break;
			case 259:
				message = "라이센스 활성화에 실패하였습니다";
				break;
			case 260:
				message = "라이센스 정보가 존재하지 않습니다";
				break;
			case 261:
				message = "사용자 정보가 라이센스의 상점연계 정보와 일치하지 않습니다";
				break;
			case 262:
				message = "모바일 단말기의 시스템 정보가 필요합니다";
				break;
			case 263:
				message = "전자책 복사의 최대 허용회수를 초과하였습니다";
				break;
			case 264:
				message = "이미 소유자가 설정된 모바일 단말기입니다";
				break;
				
				
			// Code 270 shares its text with code 256; the callers must compare codes to tell them
			// apart.
			case 270:
				message = "라이센스 상태가 유효하지 않습니다";
				break;
			case 271:
				message = "라이센스에 연결되는 장치 정보가 존재하지 않습니다";
				break;
			case 272:
				message = "라이센스가 반납대기 상태가 아닙니다";
				break;
				
			
			// The 280 to 292 cases cover version support, encryption data creation, external login
			// checks and downloads.
			case 280:
				message = "현 IDS 서비스 버전에서 지원하지 않는 요청 정보입니다";
				break;
			case 281:
				message = "전자책 암호화 정보 생성에 실패하였습니다";
				break;
			
				
				
				
			case 290:
				message = "외부 컴포넌트를 통한 사용자 로그인 검증에 실패하였습니다";
				break;
			case 291:
				message = "다운로드할 전자책 라이센스는 사용자 등록이 필요합니다";
				break;
			case 292:
				message = "전자책 다운로드에 실패하였습니다";
				break;
			
			
			// The 311 to 319 cases validate incoming order information, such as the shop ID, the
			// signature, the expiry and duplicates.
			case 311:
				message = "주문정보에 쇼핑몰 ID가 존재하지 않습니다";
				break;
			case 312:
				message = "주문정보에 등록되지 않은 쇼핑몰 ID가 참조되어 있습니다";
				break;
			case 313:
				message = "주문정보의 등록요청 검증에 실패하였습니다";
				break;
			case 314:
				message = "주문정보의 등록  유효기간이 만료되었습니다";
				break;
			case 315:
				message = "주문정보에 등록되지 않은 전자책 번호가 참조되어 있습니다";
				break;
			case 316:
				message = "이미 등록된 주문정보입니다";
				break;
			case 317:
				message = "전자책 라이센스의 인스턴스 최대 허용 개수가 초과되었습니다";
				break;
			case 318:
				message = "등록된 주문정보가 없습니다";
				break;
			case 319:
				message = "이미 등록된 주문번호입니다";
				break;
				
			
			// The 320 to 331 cases handle setting and cancelling the pending-return license state.
			case 320:
				message = "반납대기를 위한 라이센스 정보가 존재하지 않습니다";
				break;
			case 321:
				message = "라이센스 상태가 이미 반납대기로 설정되어 있습니다";
				break;
			case 322:
				message = "반납대기를 위한 라이센스 상태가 유효하지 않습니다";
				break;
				
				
			case 330:
				message = "반납취소를 위한 라이센스 정보가 존재하지 않습니다";
				break;
			case 331:
				message = "라이센스 상태가 반납대기로 설정되어 있지 않습니다";
				break;
			
				
			// The 341 to 344 cases require that the products in an order name exactly one idex
			// service provider.
			case 341:
				message = "주문정보에 상품 번호가 존재하지 않습니다";
				break;
			case 342:
				message = "주문정보에 등록되지 않은 상품 번호가 참조되어 있습니다";
				break;
				
			case 343:
				message = "주문정보의 상품정보에서 idex 서비스 제공자를 식별할 수 없습니다";
				break;
			case 344:
				message = "주문정보의 상품정보에서 서로 다른 idex 서비스 제공자가 참조되었습니다";
				break;
				
				
			case 350:
				message = "외부 컴포넌트 연동 처리기에서 오류가 발생하였습니다";
				break;
				
			case 361:
				message = "검수용 정보 설정 및 등록에 실패하였습니다";
				break;
			case 362:
				message = "검수용 주문정보 등록에 실패하였습니다";
				break;
				
				
			// The 410 to 417 cases mirror the 311 to 317 order checks for requests that arrive
			// through the idex service.
			case 410:
				message = "idex 서비스 플러그인 정보가 설정되지 않았습니다";
				break;
			case 411:
				message = "idex 서비스 요청 정보에 등록되지 않은 요청자 ID가 참조되어 있습니다";
				break;
			case 412:
				message = "idex 서비스 요청자의 서명키를 확인할 수 없습니다";
				break;
			case 413:
				message = "idex 서비스 요청 정보의 검증에 실패하였습니다";
				break;
			case 414:
				message = "idex 서비스 요청 정보의 등록 유효기간이 만료되었습니다";
				break;
			case 415:
				message = "idex 서비스 요청 정보에 등록되지 않은 전자책 번호가 참조되어 있습니다";
				break;
			case 416:
				message = "idex 서비스 요청 정보에 이미 등록된 주문정보가 지정되어 있습니다";
				break;
			case 417:
				message = "idex 서비스로 요청된 전자책 라이센스의 인스턴스 최대 허용 개수가 초과되었습니다";
				break;
				
			case 500:
				message = "DB 오류가 발생하였습니다";
				break;
				
			// The 990 to 992 cases report a malformed parameter, an invalid parameter value and a
			// duplicate entry.
			case 990:
				message = "요청 파라미터 형식이 잘못되었습니다";
				break;
			case 991:
				message = "요청 파라미터 값이 잘못되었습니다";
				break;
			case 992:
				message = "중복된 엔트리입니다";
				break;
				
			case 999:
				message = "알 수 없는 오류입니다";
				break;
		}
		
		return message;
	}
}
