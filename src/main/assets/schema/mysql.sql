create table map_info( _id INTEGER PRIMARY KEY, mid INTEGER, name TEXT, icon TEXT, link TEXT,
 file_size INTEGER, down_size INTEGER, status INTEGER, time INTEGER );
create table filedownlog( _id INTEGER PRIMARY KEY, threadid INTEGER, downlength INTEGER, downpath TEXT );
create table log_cache( _id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, data TEXT, flag INTEGER, remark TEXT );
