-- 基础数据，每次启动在建表之后执行，已有的行不再插入
-- 资源的两种菜单类型：ResDao.getChildrenMenu 按这两个 id 取子菜单
insert ignore into sys_dict (id, del, code, name) values ('402800d161074ce001610750f5ae0000', 0, 'res-dir', '目录');
insert ignore into sys_dict (id, del, code, name) values ('402800d161074ce00161075180700001', 0, 'res-menu', '菜单');
